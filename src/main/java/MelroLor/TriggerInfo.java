package MelroLor;

/*
 * The trigger a table backup is made for; the backup itself reads nothing of it.
 */
public class TriggerInfo {
}
