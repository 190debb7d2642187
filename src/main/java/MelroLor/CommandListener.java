package MelroLor;

/* The console of an event: takes the rows the event's op writes. */
public interface CommandListener extends RowSink {
}
