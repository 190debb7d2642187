/*
 * Package-private subclass that adds no members to AsnVersionField.
 */
package MelroLor;

class BaseAdapter extends AsnVersionField
{
	
}
