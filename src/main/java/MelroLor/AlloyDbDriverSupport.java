package MelroLor;

import java.util.HashMap;

/**
 * AlloyDbDriverSupport ... driver support for AlloyDB
 *
 */
public class AlloyDbDriverSupport extends JdbcDriverSupport {
	
	public AlloyDbDriverSupport(Connection2 dataSource) {
		super(dataSource);
	}

	@Override
	protected DriverHandle createDriver(String url, String str, HashMap<String, String> properties) throws Exception {
		return DriverHandle.forClassName("cdata.jdbc.alloydb.AlloyDBDriver");
	}
	
	@Override
	public String getDriverClassName() {
		return "cdata.jdbc.alloydb.AlloyDBDriver";
	}
	
	public static boolean isAlloyDbUrl(String url) {
		return !StringUtils.isNullOrEmpty(url) && (StringUtils.containsIgnoreCase(url, "alloydb") || StringUtils.containsIgnoreCase(url, "cdata.jdbc.alloydb.AlloyDBDriver"));
	}
}
