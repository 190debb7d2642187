/*
 * Holds the seven single-character delimiters of an EDIFACT-style syntax and classifies characters
 * against them, with '\0' marking a delimiter as unset. The predicates build on each other: a
 * field separator includes the row delimiter, isGroupOrField adds the group delimiter, and
 * isAnyDelimiterOrRow adds the decimal mark. escapeValue uses isSpecialCharacter to put the
 * release character before every delimiter found in a value, and fails when no release character
 * is set. copyFrom copies the base-class parameters and then every raw field.
 */
package MelroLor;

public class EdifactDelimiters extends ParameterBase
{
    private char rowDelimiter;
    private char fieldDelimiter;
    private char groupDelimiter; 
    private char subDelimiter;
    private char decimalMark;
    private char releaseCharacter;
    private char alternateFieldDelimiter;
   
    //------------------------------------------------------------------------
    
    public EdifactDelimiters()
    {
        // Starts with every delimiter unset, so isEmpty stays true until a setter is called.
        reset();
    }
    
    /**
     * Sets all seven fields back to '\0'. Base-class parameters are not touched.
     */
    public void reset()
    {
        rowDelimiter    = '\0';
        fieldDelimiter  = '\0';
        groupDelimiter  = '\0';
        subDelimiter    = '\0';
        decimalMark     = '\0';
        releaseCharacter = '\0';
        alternateFieldDelimiter = '\0';
    }

    //--------------------------Properties------------------------------------

    public char getReleaseCharacter()
    {
        return this.releaseCharacter;
    }
    
    public void setReleaseCharacter(char value)
    {
        this.releaseCharacter = value;
    }
    
    public char getSubDelimiter()
    {
        return this.subDelimiter;
    }
    
    public void setSubDelimiter(char value)
    {
        this.subDelimiter = value;
    }

    public char getGroupDelimiter()
    {
        return this.groupDelimiter;
    }

    public void setGroupDelimiter(char value)
    {
        this.groupDelimiter = value;
    }

    public char getDecimalMark()
    {
        return this.decimalMark;
    }
    
    public void setDecimalMark(char value)
    {
        this.decimalMark = value;
    }

    public char getFieldDelimiter()
    {
        return this.fieldDelimiter;
    }
    
    public void setFieldDelimiter(char value)
    {
        this.fieldDelimiter = value;
    }
    
    public char getRowDelimiter()
    {
        return this.rowDelimiter;
    }
    
    public void setRowDelimiter(char value)
    {
        this.rowDelimiter = value;
    }
    
    public char getAlternateFieldDelimiter()
    {
        // An unset alternate falls back to the field delimiter, so this returns '\0' only when
        // both are unset.
        return this.alternateFieldDelimiter == '\0' ? this.getFieldDelimiter() : this.alternateFieldDelimiter;
    }
    
    public void setAlternateFieldDelimiter(char value)
    {
        this.alternateFieldDelimiter = value;
    }
  
    
    public boolean isFieldSeparator(char val)
    {
        // The row delimiter also counts as a field separator, so a value ends at either a field
        // boundary or a row boundary. An unset alternate resolves to the field delimiter through
        // its getter, so it adds no extra match.
        return isRowDelimiter(val) ||
               val == this.getFieldDelimiter() ||
               val == this.getSubDelimiter() ||
               val == this.getAlternateFieldDelimiter();
    }
    
    public boolean isEmpty()
    {
        // Reads the raw fields rather than the getters, so an unset alternate counts as empty even
        // though its getter would return the field delimiter.
        return rowDelimiter == '\0' &&
               fieldDelimiter == '\0' &&
               groupDelimiter == '\0' &&
               subDelimiter == '\0' &&
               decimalMark == '\0' &&
               releaseCharacter =='\0' &&
               alternateFieldDelimiter == '\0';
    }
    
    public boolean isGroupOrField(char val)
    {
        return isGroupDelimiter(val) || isFieldSeparator(val);
    }
    
    public boolean isAnyDelimiterOrRow(char val)
    {
        // Covers every delimiter except the release character.
        return isDecimalMark(val) || isGroupOrField(val);
    }
    
    public boolean isRowDelimiter(char val)
    {
        // While no row delimiter is set, both '\r' and '\n' end a row. Once one is set, only that
        // character does. For example, after setRowDelimiter('\'') a '\n' is no longer a row
        // delimiter.
        return ((val == this.getRowDelimiter()) ||        // standard-specific delimeter
                ((this.getRowDelimiter() == '\0') &&       // if standard-specific delimeter not set
                 ((val == '\r') || (val == '\n'))));        // check for either carriage return (\r) or newline (\n)
    }

    public boolean isReleaseCharacter(char val)
    {
        return val == this.getReleaseCharacter();
    }

    public boolean isGroupDelimiter(char val)
    {
        return val == this.getGroupDelimiter();
    }

    public boolean isDecimalMark(char val)
    {
        return val == this.getDecimalMark();
    }
    
    public boolean isSpecialCharacter(char val)
    {
        // Unlike isRowDelimiter, an unset row delimiter does not make '\r' or '\n' special. A NUL
        // character matches any delimiter left at '\0'.
        return (val == this.getRowDelimiter() ||
                val == this.getFieldDelimiter() ||
                val == this.getSubDelimiter() ||
                val == this.getReleaseCharacter() ||
                val == this.getGroupDelimiter() ||
                val == this.getDecimalMark() ||
                val == this.getAlternateFieldDelimiter());
    }


    public void escapeValue(String value, StringBuilder buf)
    {
        // A null value appends nothing.
        if (value == null)
        {
            return;
        }
        
        int length = value.length();
        for (int pos=0; pos<length; pos++)
        {
            char curChar = value.charAt(pos);
            
            // Each special character is written after the release character. With field delimiter
            // '+' and release character '?', "A+B" becomes "A?+B". Characters already appended
            // stay in buf if the exception below is thrown.
            if (isSpecialCharacter(curChar))
            {
                // Without a release character a delimiter cannot be escaped, so the whole
                // translation fails with code 1099.
                if (getReleaseCharacter() != '\0')
                {
                    buf.append(getReleaseCharacter());
                }
                else
                {
                    String error =  "A delimiter is present in the document (" + curChar + "), "
                                    + "but no release character has been set, or this standard does not support it. "
                                    + "If the standard allows for a release character, define it, "
                                    + "or remove the delimiter ("+ curChar + ") from the values to translate this document.";
                          
                    throw new ContentException(1099, error);
                }
            }
            
            buf.append(curChar);
        }
        
    }
    
    
    //------------------------------------------------------------------------
    // Copies all delimiters from another instance.
    //------------------------------------------------------------------------
    public void copyFrom( EdifactDelimiters delim )
    {
        // Copies the raw fields, so an unset alternate delimiter stays unset instead of taking the
        // source's field delimiter.
        super.copyParameters(delim);
        this.rowDelimiter   = delim.rowDelimiter;
        this.fieldDelimiter = delim.fieldDelimiter;
        this.groupDelimiter = delim.groupDelimiter;
        this.subDelimiter   = delim.subDelimiter;
        this.decimalMark   = delim.decimalMark;
        this.releaseCharacter = delim.releaseCharacter;
        this.alternateFieldDelimiter = delim.alternateFieldDelimiter;
    }
}
