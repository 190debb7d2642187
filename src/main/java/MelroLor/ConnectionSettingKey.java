package MelroLor;

/*
 * Keys of the engine's typed connection settings.
 */
public enum ConnectionSettingKey {
	ServerSideFunctions
}
