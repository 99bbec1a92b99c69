/*
 * Only the constructor differs from the supplement screen: it sets both fields before onCreate
 * reads them for the title, the hint and the request type.
 */
package com.galvomex.ui;

/**
 * 产生异议: the master's objection to the order, sent to the server like a note.
 */
public class CUOrderAgreActivity extends CUOrderSubmitActivity {
	public CUOrderAgreActivity() {
		titleId = R.string.od_objection;
		type = "objection";
	}
}
