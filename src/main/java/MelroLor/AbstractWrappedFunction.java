package MelroLor;

/**
 * Definition of a {@link BuiltinFunction} that holds a
 * {@link WrappedFunction}.
 *
 */
abstract class AbstractWrappedFunction
    extends BuiltinFunction
{
    protected WrappedFunction wrappedFunction;

    protected AbstractWrappedFunction(
        WrappedFunction wrappedFunction,
        String name, int category, int minImpliedArgCount,
        int maxImpliedArgCount)
    {
        super(name, category, minImpliedArgCount, maxImpliedArgCount);
        this.wrappedFunction = wrappedFunction;
    }
}

// End AbstractWrappedFunction.java
