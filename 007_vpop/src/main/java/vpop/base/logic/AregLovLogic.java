package vpop.base.logic;

import java.util.List;

import vpop.base.SearchResult;

/**
 * LOV keresés: a lap sorai és a találatok száma a result-ba kerülnek.
 */
public interface AregLovLogic {

	public void keres(SearchResult result, String selCursor, String selCount, List params);
}
