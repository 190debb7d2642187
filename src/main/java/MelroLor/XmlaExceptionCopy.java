/*
 * Builds a new OlapException from another's error info, message and nested cause.
 */
package MelroLor;

class XmlaExceptionCopy extends OlapException {

    public XmlaExceptionCopy(OlapException source) {
        super(source.getErrorInfo(), source.getMessage(), source.getNestedCause());
    }
}
