/*
 * Declares no members; it only extends BaseMarker.
 */
package MelroLor;

public interface DataSourceMarker extends BaseMarker
{
}
