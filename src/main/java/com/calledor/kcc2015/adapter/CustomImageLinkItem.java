package com.calledor.kcc2015.adapter;

import java.io.Serializable;

/**
 * 이미지 모음 조각(FrgCustomImage)이 받는 링크 항목. 조각은 목록을 보관만 한다.
 */
public class CustomImageLinkItem implements Serializable
{
}
