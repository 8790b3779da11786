/*
 * Covers searching: the search box leads to a result screen with matching games and packs, each
 * opening its detail screen, and keywords are kept in a history list. History is read from the
 * children of ll_search_history, which on the result screen holds pack rows instead. Keywords are
 * trimmed before use and blank ones are refused. The history keeps the ten most recent with no
 * repeats and survives a new SearchActivity.
 */
package com.obrania.app.activity;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrania.app.AppTestCase;
import com.obrania.app.R;
import com.obrania.app.bean.GameInfoResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTestCase {

	private static EditText box(SearchActivity search) {
		return (EditText) search.findViewById(R.id.et_search);
	}

	/**
	 * Reads the keywords in display order from the TextView children of ll_search_history.
	 */
	private static List<String> history(SearchActivity search) {
		LinearLayout list = (LinearLayout) search.findViewById(R.id.ll_search_history);
		List<String> keywords = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			keywords.add(((TextView) list.getChildAt(i)).getText().toString());
		}
		return keywords;
	}

	/** A keyword leads to SearchResultActivity with its games and packs (most codes left first); both open their screens. */
	@Test
	public void keywordShowsGamesAndPacks() throws Exception {
		SearchActivity search = launch(SearchActivity.class);
		box(search).setText("星辰");
		click(search, R.id.tv_search);
		SearchResultActivity result = follow(search, SearchResultActivity.class);
		// The search screen finishes once the result screen is started.
		assertTrue(search.isFinishing());
		assertEquals("星辰", text(result, R.id.tv_search_content));
		AdapterView<?> games = (AdapterView<?>) result.findViewById(R.id.hlv_search_game);
		assertEquals(1, games.getAdapter().getCount());
		View game = games.getAdapter().getView(0, null, games);
		assertEquals("星辰传说", text(game, R.id.tv_name));
		LinearLayout packs = (LinearLayout) result.findViewById(R.id.ll_search_history);
		// Three packs match; the one at index 2 has only 1 code left, so it comes last in
		// most-left-first order.
		assertEquals(3, packs.getChildCount());
		assertEquals("星辰传说 节日礼包", text(packs.getChildAt(2), R.id.tv_gift_title));
		assertEquals("1", text(packs.getChildAt(2), R.id.tv_gift_leave_num));

		// The game row opens the detail screen with the game's GameInfoResult, both before and
		// after signing in.
		games.performItemClick(game, 0, 0);
		Intent detail = started(result, GameDetailActivity.class);
		assertEquals("100000101", ((GameInfoResult) detail.getSerializableExtra("GameInfoResult")).getId());
		signIn();
		games.performItemClick(game, 0, 0);
		assertEquals("100000101", ((GameInfoResult) started(result, GameDetailActivity.class).getSerializableExtra("GameInfoResult")).getId());
		packs.getChildAt(2).performClick();
		assertEquals("2003", started(result, CardDetailActivity.class).getStringExtra("aid"));

		// Going back to search from the results keeps the keyword in the box.
		click(result, R.id.fl_search);
		SearchActivity again = follow(result, SearchActivity.class);
		assertEquals("星辰", box(again).getText().toString());
	}

	/** An empty keyword is refused with a toast; one matching nothing (sent by the keyboard's search key) shows empty lists. */
	@Test
	public void emptyKeywordRefusedAndNoMatchShowsEmptyResult() throws Exception {
		SearchActivity search = launch(SearchActivity.class);
		// A keyword of only spaces counts as empty: it is refused with a toast, nothing is started
		// and nothing is added to history.
		box(search).setText("   ");
		click(search, R.id.tv_search);
		settle();
		assertEquals("请输入搜索内容", lastToast());
		assertNull(shadowOf(search).getNextStartedActivity());
		assertEquals(0, history(search).size());

		box(search).setText("无此游戏");
		// The keyboard's search action starts a search just as the button does.
		box(search).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		SearchResultActivity result = follow(search, SearchResultActivity.class);
		assertEquals("无此游戏", result.getIntent().getStringExtra("CONTENT"));
		// A keyword with no match still opens the result screen, with both lists empty.
		assertEquals(0, ((AdapterView<?>) result.findViewById(R.id.hlv_search_game)).getAdapter().getCount());
		assertEquals(0, ((LinearLayout) result.findViewById(R.id.ll_search_history)).getChildCount());
	}

	/** History: most recent first, at most 10, no repeats; kept across screens; a past keyword searches again; fl_clear empties it. */
	@Test
	public void historyRecentFirstTenNoRepeatsAndClear() throws Exception {
		final SearchActivity search = launch(SearchActivity.class);
		// Eleven searches overflow the ten-entry history, so 关键词1 is dropped.
		for (int i = 1; i <= 11; i++) {
			box(search).setText("关键词" + i);
			click(search, R.id.tv_search);
		}
		// The padded keyword is trimmed to 关键词5, which moves to the front instead of being added
		// twice.
		box(search).setText(" 关键词5 ");
		click(search, R.id.tv_search);
		// Each search started a result screen; the started intents are drained until all twelve
		// are counted before the history is read.
		final int[] replies = new int[1];
		waitFor(() -> {
			while (shadowOf(search).getNextStartedActivity() != null) {
				replies[0]++;
			}
			return replies[0] == 12;
		});

		SearchActivity again = launch(SearchActivity.class);
		// Worked order: after eleven searches the list runs from 11 down to 2; then 5 moves to the
		// front, giving the list shown.
		assertEquals(Arrays.asList("关键词5", "关键词11", "关键词10", "关键词9", "关键词8", "关键词7", "关键词6", "关键词4",
				"关键词3", "关键词2"), history(again));
		((LinearLayout) again.findViewById(R.id.ll_search_history)).getChildAt(3).performClick();
		assertEquals("关键词9", box(again).getText().toString());
		assertEquals("关键词9", follow(again, SearchResultActivity.class).getIntent().getStringExtra("CONTENT"));
		assertEquals("关键词9", history(again).get(0));

		click(again, R.id.fl_clear);
		assertEquals(0, history(again).size());
		// Clearing is persisted, so a new SearchActivity shows an empty history too.
		assertEquals(0, history(launch(SearchActivity.class)).size());
	}

	/** Voice search: the recording is recognised by the voice server, fills the box and is searched. */
	@Test
	public void voiceSearchFillsBoxAndShowsResults() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
		// OPENYUYIN starts voice input on launch, which prompts with a toast.
		intent.putExtra("OPENYUYIN", true);
		SearchActivity search = launch(SearchActivity.class, intent);
		assertEquals("请说出您要搜索的内容", lastToast());
		SearchResultActivity result = follow(search, SearchResultActivity.class);
		// The recognised text fills the box and is searched like a typed keyword, giving one game
		// and three packs, as 星辰 did.
		assertEquals("星辰传说", box(search).getText().toString());
		assertEquals("星辰传说", result.getIntent().getStringExtra("CONTENT"));
		assertEquals(1, ((AdapterView<?>) result.findViewById(R.id.hlv_search_game)).getAdapter().getCount());
		assertEquals(3, ((LinearLayout) result.findViewById(R.id.ll_search_history)).getChildCount());
	}
}
