package MelroLor;

import java.util.HashMap;
import java.util.Map;

/*
 * The SAP BW variables known on a connection, kept in its config under
 * "sap_variables": per catalog, cube and caption the variable's name, type,
 * selection type, whether it is required and its valid values (member caption ->
 * unique name). The variables listing registers each variable it writes.
 */
public class VariableBuilder {
	final HashMap<String, Variable> variables = new HashMap<>();

	static class Variable {
		String name, type, selectionType;
		boolean mandatory;
		HashMap<String, String> validValues;
	}

	// The connection's registry, made when it has none yet.
	public static VariableBuilder build(Request request, MetadataRow properties, boolean load) {
		Map<String, Object> config = ((ConnectionProperties) request.getAttribute("connection")).getConfig();
		VariableBuilder builder = (VariableBuilder) config.get("sap_variables");
		if (builder == null)
			config.put("sap_variables", builder = new VariableBuilder());
		return builder;
	}

	public void register(String catalog, String cube, String name, String caption, String varType, String selectionType, boolean mandatory,
			HashMap<String, String> validValues) {
		Variable v = new Variable();
		v.name = name;
		v.type = varType;
		v.selectionType = selectionType;
		v.mandatory = mandatory;
		v.validValues = validValues;
		variables.put((catalog + "|" + cube + "|" + caption).toLowerCase(), v);
	}
}
