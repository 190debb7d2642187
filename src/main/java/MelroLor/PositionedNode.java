/*
 * Public fields hold the start and end set by the constructor, a value Register, an extra that
 * starts null, and a new children Register.
 */
package MelroLor;

class PositionedNode
{
    public int start = -1;
    public int end = -1;
    public Register value = null;
    public NodeExtra extra = null;
    public Register children = new Register();

    public PositionedNode(int start, int end, Register value)
    {
        this.start = start;
        this.end = end;
        this.value = value;
    }
}
