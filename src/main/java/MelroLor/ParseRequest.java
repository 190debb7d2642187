package MelroLor;

/* One parsed request of a file, as a FileTimestampCache keeps it. */
class ParseRequest {
}
