package com.example.myapplication;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends DemoHarness {

	@Test
	public void initReportsSuccess() {
		assertEquals("初始化成功", userInfo());
	}
}
