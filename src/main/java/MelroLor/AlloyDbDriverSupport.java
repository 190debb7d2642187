package MelroLor;

import java.util.HashMap;

/**
 * AlloyDbDriverSupport ... driver support for AlloyDB
 *
 */
public class AlloyDbDriverSupport extends BaseDataSource {
	
	public AlloyDbDriverSupport(ConnectionProperties dataSource) {
		super(dataSource);
	}

	@Override
	protected JdbcDriver loadDriver(String url, String str, HashMap<String, String> properties) throws Exception {
		return JdbcDriver.forName("cdata.jdbc.alloydb.AlloyDBDriver");
	}
	
	@Override
	public String getDriverClassName() {
		return "cdata.jdbc.alloydb.AlloyDBDriver";
	}
	
	public static boolean isAlloyDbUrl(String url) {
		return !StringUtils.isEmpty(url) && (StringUtils.containsIgnoreCase(url, "alloydb") || StringUtils.containsIgnoreCase(url, "cdata.jdbc.alloydb.AlloyDBDriver"));
	}
}
