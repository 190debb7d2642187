package MelroLor;

/*
 * Events a FormatEngine raises to its owner (FormatterWrapper, through DataSourceMarker).
 */
public interface BaseMarker {

	void imageReady(byte[] jpgData, String jpgName, String imgName, String kpi, boolean[] kpiValues);

	void statusChanged(String status);
}
