/*
 * Holds one page of a paged search: the zero-based offset of its first row, the page size, the
 * total hit count, the rows, and other data the caller sets. The paging methods work out display
 * bounds and the offsets of the neighbouring pages from start, count and all alone.
 */
package vpop.base;

import java.util.Collection;
import java.util.Map;

public class SearchResult {

  private int start;
  private int count;
  private int all;
  private Collection coll;
  private Map cond;
  private Collection lekhibak;
  private String szovegeswhere;

  public SearchResult(int pStart, int pCount, int pAll) {
    this.start = pStart;
    this.count = pCount;
    this.all = pAll;
  }

  public int getStart() {
    return this.start;
  }

  /**
   * Start is zero-based, so adding one gives the row number shown to users: start 20 shows as 21.
   */
  public int getStartToDisplay() {
    return this.start + 1;
  }

  public void setStart(int start) {
    this.start = start;
  }

  public int getCount() {
    return this.count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public int getAll() {
    return this.all;
  }

  public void setAll(int all) {
    this.all = all;
  }

  /**
   * Clamped to the total so the last page stops at all: start 40, count 20, all 45 gives 45.
   */
  public int getEnd() {
    return Math.min(this.start + this.count, this.all);
  }

  public Collection getColl() {
    return this.coll;
  }

  public void setColl(Collection coll) {
    this.coll = coll;
  }

  public boolean prevButton() {
    return this.start!=0;
  }

  public boolean nextButton() {
    return (this.start + this.count) < this.all;
  }

  /**
   * Never goes below zero: start 10 with count 20 steps back to 0, not -10.
   */
  public int prev() {
    return Math.max(0, this.start - this.count);
  }

  public int next() {
    // The offset is not clamped, so nextButton decides whether a next page exists.
    return this.start + this.count;
  }

  public Map getCond() {
    return this.cond;
  }

  public void setCond(Map cond) {
    this.cond = cond;
  }

  public Collection getLekhibak() {
    return lekhibak;
  }

  public void setLekhibak(Collection col) {
    this.lekhibak = col;
  }

  public String getSzovegeswhere() {
    return szovegeswhere;
  }

  public void setSzovegeswhere(String szw) {
    this.szovegeswhere = szw;
  }

  public int getSize(){
    if (this.coll!=null){
      return this.coll.size();
    }
    return 0;
  }


}
