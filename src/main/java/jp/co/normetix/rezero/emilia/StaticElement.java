/*
 * Compile-time constants shared by screens: snooze step, debug switch and a payment flag.
 */
package jp.co.normetix.rezero.emilia;

/**
 * 設定値を保持する静的クラス
 *
 */
public class StaticElement {

	public static final int snooze_interval = 5; //スヌーズの間隔（分）

	public static final boolean DEBUG = true;
	public static final boolean ItemPay = false;
}
