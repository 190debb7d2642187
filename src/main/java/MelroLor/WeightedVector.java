package MelroLor;

/**
 * A copied array of double values together with a weight.
 */
class WeightedVector {
    public final double[] values;
    public final double weight;

    /**
     * Cloning keeps later writes to the caller's array out of values.
     */
    public WeightedVector(final double[] values, final double weight) {
        this.values = values.clone();
        this.weight = weight;
    }
}
