package MelroLor;

/*
 * User listener of FormatterWrapper: the FormatEngine's events, forwarded.
 */
public interface FormatListener {

	void imageReady(byte[] jpgData, String jpgName, String imgName, String kpi, boolean[] kpiValues);

	void statusChanged(String status);
}
