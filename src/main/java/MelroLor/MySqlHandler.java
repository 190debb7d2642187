package MelroLor;

/* Handles the commands of MySQL clients. */
class MySqlHandler {
}
