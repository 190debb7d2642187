package MelroLor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*
 * The SAP BW variables known on a connection, kept in its config under
 * "sap_variables": per catalog, cube and caption the variable's name, selection
 * type and valid values (member caption -> unique name). The variables listing
 * registers each variable it writes.
 */
public class VariableBuilder {
	final HashMap<String, Variable> variables = new HashMap<>();

	static class Variable {
		String name, selectionType;
		HashMap<String, String> validValues;
	}

	// The connection's registry, made when it has none yet; with load, filled by the variables
	// listing of the request's query (run aside, its rows not written).
	public static VariableBuilder build(Request request, MetadataRow properties, boolean load) throws OlapException {
		Map<String, Object> config = ((ConnectionProperties) request.getAttribute("connection")).getConfig();
		VariableBuilder builder = (VariableBuilder) config.get("sap_variables");
		if (builder == null) {
			config.put("sap_variables", builder = new VariableBuilder());
			if (load) {
				MetadataRow row = request.createRow();
				StringUtils.copyRow(properties, row, true);
				request.query(new VariableMetadataWriter(), row);
			}
		}
		return builder;
	}

	// The default values per variable caption of a cube: none are known (the SAP_VARIABLES rows hold none).
	public HashMap<String, ArrayList<String>> getDefaultValues(String catalog, String cube) {
		return new HashMap<>();
	}

	// The variable's name ([!V000001]) for a caption, or null for none.
	public String getVariableColumn(String catalog, String cube, String caption) {
		Variable v = find(catalog, cube, caption);
		return v == null ? null : v.name;
	}

	// The selection type: 1 value, 2 interval, 3 complex (0 when unknown).
	public int getVariableType(String catalog, String cube, String caption) {
		Variable v = find(catalog, cube, caption);
		return v == null ? 0 : StringUtils.toInt(v.selectionType, 0);
	}

	// A value as the SAP VARIABLES clause takes it: the unique name of the valid value with that caption, else the value.
	public String formatValue(String catalog, String cube, String caption, String value) {
		Variable v = find(catalog, cube, caption);
		return v != null && v.validValues != null && v.validValues.containsKey(value) ? v.validValues.get(value) : value;
	}

	private Variable find(String catalog, String cube, String caption) {
		return variables.get(key(catalog, cube, caption));
	}

	private static String key(String catalog, String cube, String caption) {
		return (catalog + "|" + cube + "|" + caption).toLowerCase();
	}

	public void register(String catalog, String cube, String name, String caption, String varType, String selectionType, boolean mandatory,
			HashMap<String, String> validValues) {
		Variable v = new Variable();
		v.name = name;
		v.selectionType = selectionType;
		v.validValues = validValues;
		variables.put(key(catalog, cube, caption), v);
	}
}
