package MelroLor;

public enum SortOrder {
	Asc, Desc
}
