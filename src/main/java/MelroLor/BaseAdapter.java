package MelroLor;

class BaseAdapter extends RdbBase
{
	
}
