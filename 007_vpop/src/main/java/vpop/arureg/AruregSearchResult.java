/*
 * Extends the base search result with start positions for the next and previous pages, which
 * callers set. It also exposes two paging constants, rows per page and maximum index, through
 * instance getters.
 */
package vpop.arureg;

import vpop.base.SearchResult;

/**
 * Keresési eredményeknek lista.
 */
public class AruregSearchResult extends SearchResult {
  private int nextStart;
  private int prevStart;
  public static final int LOV_TALALATOK_EGY_LAPON = 25;
  public static final int LOV_MAX_INDEX = 200;

  public AruregSearchResult(int pStart, int pCount, int pAll) {
    super(pStart, pCount, pAll);
  }

  public void setNextStart(int nextStart) {
    this.nextStart = nextStart;
  }

  public int getNextStart() {
    return nextStart;
  }

  public void setPrevStart(int prevStart) {
    this.prevStart = prevStart;
  }

  public int getPrevStart() {
    return prevStart;
  }

  /**
   * Instance getter for a static constant, so property lookups on an instance can read it.
   */
  public int getLOV_TALALATOK_EGY_LAPON() {
    return LOV_TALALATOK_EGY_LAPON;
  }

  public int getLOV_MAX_INDEX() {
    return LOV_MAX_INDEX;
  }
}
