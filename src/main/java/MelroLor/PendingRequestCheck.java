package MelroLor;

/** Reports whether the attached request is set and not yet complete. */
class PendingRequestCheck extends ConditionCheck implements Checkable {
    private Request request;

    public PendingRequestCheck(final StopHandler stopHandler) {
        super(stopHandler);
    }

    public void setRequest(final Request request) {
        this.request = request;
    }

    @Override
    protected boolean isPending() {
        return this.request != null && !this.request.isComplete();
    }
}
