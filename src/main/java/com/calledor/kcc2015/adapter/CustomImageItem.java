package com.calledor.kcc2015.adapter;

/**
 * 이미지 모음 화면(AtvCustomImageMain)의 탭 항목. 화면은 빈 목록만 만든다.
 */
public class CustomImageItem
{
}
