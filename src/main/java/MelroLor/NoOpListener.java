/*
 * An ExecutionListener whose onStart and onFinish ignore their arguments and do nothing.
 */
package MelroLor;

class NoOpListener implements ExecutionListener
{
    @Override
    public void onStart(ExecutionContext context, Variables pageVariables) throws OlapException
    {
    }

    @Override
    public void onFinish(ExecutionContext context) throws OlapException
    {
    }
}
