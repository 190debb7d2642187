package MelroLor;

/**
 * Set of registers and their state values.
 */
public class RegisterSet implements Cloneable
{

	/**
	 * Resets all values.
	 */
	public void reset()
	{
		this.initialized = false;
		this.counter = 0;
		this.flagQ = false;
		this.flagS = false;
		this.count = 0;
		this.flagU = false;
		this.primaryRegister.clear();
		this.secondaryRegister.clear();
		this.tertiaryRegister.clear();
		this.finalRegister.clear();
		this.registerF.clear();
		this.registerG.clear();
		this.registerH.clear();
		this.registerI.clear();
		this.registerJ.clear();
		this.registerK.clear();
		this.registerL.clear();
		this.registerM.clear();
		this.registerN.clear();
		this.registerO.clear();
		this.registerR.clear();
		this.registerV.clear();
	}

	/**
	 * Returns the cloned context.
	 * @return the clone.
	 * @throws CloneNotSupportedException
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	private Register primaryRegister = new Register();
	private Register secondaryRegister = new Register();
	private Register tertiaryRegister = new Register();
	private Register finalRegister = new Register();
	private Register registerF = new Register();
	private Register registerG = new Register();
	private Register registerH = new Register();
	private Register registerI = new Register();
	private Register registerJ = new Register();
	private Register registerK = new Register();
	private Register registerL = new Register();
	private Register registerM = new Register();
	private Register registerN = new Register();
	private Register registerO = new Register();
	private long counter;
	private boolean flagQ;
	private Register registerR = new Register();
	private boolean flagS;
	private boolean initialized;
	private boolean flagU;
	private int count;
	private Register registerV = new Register();

	/**
	 * Constructor for context.
	 */
	public RegisterSet()
	{
		reset();
	}

	/**
	 * Returns the primary value.
	 * @return the value.
	 */
	public String getPrimaryValue()
	{
		return this.finalRegister.getText();
	}

	/**
	 * Returns a secondary value.
	 * @return the value.
	 */
	public String getSecondaryValue()
	{
		return this.registerH.getText();
	}

	/**
	 * Returns a tertiary value.
	 * @return the value.
	 */
	public String getTertiaryValue()
	{
		return this.registerJ.getText();
	}

	/**
	 * Returns the final register value.
	 * @return the final register value.
	 */
	public String getFinalValue()
	{
		return this.registerO.getText();
	}

}
