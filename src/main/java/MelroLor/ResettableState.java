/*
 * Holds a dirty flag, a position, three marks and three Register buffers. reset returns all of
 * them to their initial state: false, -1 and cleared buffers. The constructor calls reset after
 * creating the buffers.
 */
package MelroLor;

public class ResettableState implements Cloneable
{
    private boolean dirty;
    private long position;
    private Register firstBuffer;
    private Register secondBuffer;
    private Register thirdBuffer;
    private long lowMark;
    private long midMark;
    private long highMark;

    public ResettableState()
    {
        firstBuffer = new Register();
        secondBuffer = new Register();
        thirdBuffer = new Register();
        reset();
    }

    public void reset()
    {
        this.dirty = false;
        this.highMark = -1L;
        this.midMark = -1L;
        this.lowMark = -1L;
        this.position = -1L;
        this.firstBuffer.clear();
        this.secondBuffer.clear();
        this.thirdBuffer.clear();
    }

    /**
     * Object.clone copies fields shallowly, so a clone shares the same three Register instances as
     * the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
