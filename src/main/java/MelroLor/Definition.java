package MelroLor;

/*
 * A named definition of the SQL model (ListDefinition).
 */
public interface Definition {
}
