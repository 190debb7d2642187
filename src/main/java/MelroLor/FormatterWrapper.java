/*
 * Turns a FormatEngine into a plain string converter. The wrapper passes itself to the engine as
 * its DataSourceMarker and sets an empty pattern, affixes and fallback texts while engine events
 * are suppressed. It forwards image and status callbacks to an optional listener.
 */
package MelroLor;

public class FormatterWrapper implements DataSourceMarker {
    private FormatEngine engine = null;
    
    private FormatListener listener = null;

    public FormatterWrapper() {
        this(null);
    }
    
    public FormatterWrapper(FormatListener listener) {
        this(listener, null);
    }

    public FormatterWrapper(FormatListener listener, Object form) {
        this.listener = listener;
        
        try {
            // When no form is given, the wrapper itself is used as the form.
            this.engine = new FormatEngine(this, form == null ? this : form);

            this.engine.suppressEvents = true;
            this.engine.setStrict(false);
            this.engine.setMode(0);
            this.engine.setPattern("");
            this.engine.setPrefix("");
            this.engine.setSuffix("");
            this.engine.setNullText("");
            this.engine.setErrorText("");
        } catch(ContentException e) {
        }

        // Events are switched back on only after setup, so the configuration calls above raise
        // none.
        engine.suppressEvents = false;
    }

    public String convert(String str) {
        try {
            return engine.format(str);
        } catch(ContentException e) {
            // The checked ContentException is wrapped in an unchecked one, so callers of convert
            // need not declare it.
            throw new RuntimeWrapperException(e);
        }
    }
    
    @Override
    public void imageReady(byte[] jpgData, String jpgName, String imgName, String kpi, boolean[] kpiValues) {
        // Callbacks are dropped silently when no listener was given.
        if (listener != null)
            listener.imageReady(jpgData, jpgName, imgName, kpi, kpiValues);
    }
    
    @Override
    public void statusChanged(String status) {
        if (listener != null)
            listener.statusChanged(status);
    }
}
