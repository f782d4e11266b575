package com.calledor.kcc2015.atv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.atv.module.AtvModuleMainNew;
import com.calledor.kcc2015.util.SPUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtvIntroTest
{
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final SPUtil sp = SPUtil.getInstance();

	@Test
	public void firstStartSignsUpGuestAndOpensHome() throws Exception
	{
		Activity home = StartFlow.launch();

		assertTrue(home instanceof AtvModuleMainNew);
		assertEquals(51, sp.getUserLevel(ctx));
		assertEquals("손님", sp.getUserInfo(ctx).getString("name"));
		// 손님에게는 후원사, 참가자 찾기, 2983 초청 연사 타일이 없다
		assertEquals(Arrays.asList("행사 개요", "프로그램", "나의 일정", "전시 부스", "행사장 안내", "토크", "포토 앨범",
				"공지사항", "문의", "설문", "동영상", "홈페이지", "질문하기", "발언권 신청"), StartFlow.tiles(home));
	}

	@Test
	public void laterStartLogsStoredUserIn() throws Exception
	{
		List<String> tiles = StartFlow.tiles(StartFlow.login("admin@company.example", "admin1234"));

		assertEquals(12, sp.getUserNumber(ctx));
		assertTrue(tiles.contains("참가자 찾기") && tiles.contains("초청 연사") && !tiles.contains("후원사"));
	}
}
