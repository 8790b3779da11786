/*
 * Exercises AppDB's tag, red-dot, installed-app and game tables on one database built on the
 * Robolectric application, and each step relies on the state the step before it left. The test
 * shows that addTags, addApps and the game-list adds replace a table's rows instead of appending
 * to them, and that a null list empties the table. A red dot ties a game id to a single pack id.
 * The helpers build an AppDto whose md5 field comes from StringUtil.md5 of its package, and a
 * GameBean whose package field holds such an md5, so game lookups can be checked by hash or by
 * name.
 */
package com.obrania.app.db;

import com.obrania.app.bean.GameBean;
import com.obrania.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppDBTest {

	/** Tags and lists replace what was there; one red dot a game, removed by pack; games matched by md5, then name. */
	@Test
	public void tagsRedDotsAppsAndGamesFollowTheirRules() {
		AppDB db = new AppDB(RuntimeEnvironment.getApplication());
		db.addTags(Arrays.asList("new", "gift"));
		db.addTags(Collections.singletonList("vip"));
		// Only the second list is left, because addTags replaced {new, gift} with {vip}.
		assertEquals(Collections.singletonList("vip"), db.getTags());
		db.addTags(null);
		assertTrue(db.getTags().isEmpty());

		db.addRedDots("100000101", "2001");
		// A second dot for the same game overrides the first, so 100000101 now reports 2002 and
		// not 2001.
		db.addRedDots("100000101", "2002");
		db.addRedDots("100000102", "2002");
		// An empty game id is not stored, so the lookup with an empty id below returns null.
		db.addRedDots("", "2003");
		assertEquals("2002", db.isShowRedDots("100000101"));
		assertNull(db.isShowRedDots(""));
		// Pack 2001 has already been replaced, so deleting it changes nothing. Deleting 2002
		// afterwards clears both games that held it.
		db.delRedDots("2001");
		assertEquals("2002", db.isShowRedDots("100000102"));
		db.delRedDots("2002");
		assertNull(db.isShowRedDots("100000101"));
		assertNull(db.isShowRedDots("100000102"));

		db.addApps(Collections.singletonList(app("星辰传说", "com.starlegend.game", "1.2")));
		db.addApps(Arrays.asList(app("方块大冒险", "com.block.adventure", "2.0"), app("飞龙战记", "com.dragon.war", "3.1")));
		// The row from the first addApps call is gone, because the second list replaced it.
		assertNull(db.selectAppsByPackageName("com.starlegend.game"));
		assertEquals("方块大冒险", db.selectAppsByPackageName("com.block.adventure").getAppName());
		assertEquals("com.dragon.war", db.getPackageNameByMd5(StringUtil.md5("com.dragon.war")));
		assertEquals("com.block.adventure", db.getPackageNameByName("方块大冒险"));
		assertEquals("3.1", db.getVersionNameByPackageName("com.dragon.war"));
		// An unknown package yields an empty string, not null.
		assertEquals("", db.getVersionNameByPackageName("com.starlegend.game"));
		assertEquals(2, db.selectAllApps().size());

		db.addGamesWeb(Arrays.asList(game("100000101", "星辰传说", StringUtil.md5("com.starlegend.game")),
				game("100000102", "方块大冒险", StringUtil.md5("com.block.other"))));
		db.addGames360(Collections.singletonList(game("100000103", "飞龙战记", StringUtil.md5("com.dragon.war"))));
		// Matched by md5: the app's name differs from the stored one, but its package hash equals
		// the web game's.
		assertEquals("100000101", db.selectGameWeb(app("Star Legend", "com.starlegend.game", "1.2")).getGid());
		// Matched by name as a fallback, because this web game carries another package's hash.
		assertEquals("100000102", db.selectGameWeb(app("方块大冒险", "com.block.adventure", "2.0")).getGid());
		// The dragon game is only in the 360 table, so the web lookup finds nothing.
		assertNull(db.selectGameWeb(app("飞龙战记", "com.dragon.war", "3.1")));
		assertEquals("100000103", db.selectGame360(app("Dragon", "com.dragon.war", "3.1")).getGid());
		assertNull(db.selectGame360(app("星辰传说", "com.starlegend.game", "1.2")));
		assertEquals(2, db.selectAllGameWeb().size());
		db.addGames360(null);
		assertTrue(db.selectAllGame360().isEmpty());
	}

	/**
	 * Derives the md5 from the package, which is the form the database's md5 lookups expect.
	 */
	private static AppDto app(String name, String packageName, String version) {
		AppDto app = new AppDto();
		app.setAppName(name);
		app.setPackageName(packageName);
		app.setVersionName(version);
		app.setPackageNameMd5(StringUtil.md5(packageName));
		return app;
	}

	private static GameBean game(String gid, String name, String packageMd5) {
		GameBean game = new GameBean();
		game.setId(gid);
		game.setGid(gid);
		game.setName(name);
		game.setLitpic("http://static.gamebox.example/img/" + gid + ".png");
		game.setGameType("角色扮演");
		game.setPackageName(packageMd5);
		game.setApkSize("12M");
		return game;
	}
}
