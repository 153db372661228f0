package dialog.lib;

/**
 * Contains carrier info, to be used for carrier identification.
 */
public class CarrierInfo
{
    /**
     * Creates an object with MCC set to 0 and MNC set to 0.
     */
    public CarrierInfo()
    {
        mcc = "0";
        mnc = "0";
    }

    /**
     * Sets the mcc to be used.
     *
     * @param mcc the mcc to set.
     */
    public void setMcc(String mcc)
    {
        try
        {
            // Parsing strips leading zeros, so "05" is stored as "5". A null or non-numeric value
            // keeps the previous value and only logs a warning.
            this.mcc = String.valueOf(Integer.parseInt(mcc, 10));
        }
        catch (NumberFormatException e)
        {
            NoOpLogger.logWarning("MCC must be a number (as string)");
        }
    }

    /**
     * Returns the mcc.
     *
     * @return mcc as string
     */
    public String getMcc()
    {
        return mcc;
    }

    /**
     * Returns the mcc as int.
     */
    public int getMccValue()
    {
        // Values set through the constructor and setters always parse, because they hold only
        // parsed integers or "0".
        return Integer.parseInt(mcc);
    }

    /**
     * Returns the mnc as string.
     */
    public String getMnc()
    {
        return mnc;
    }

    /**
     * Returns the mnc as int.
     */
    public int getMncValue()
    {
        return Integer.parseInt(mnc);
    }

    /**
     * Sets the mnc to be used.
     */
    public void setMnc(String mnc)
    {
        try
        {
            this.mnc = String.valueOf(Integer.parseInt(mnc, 10));
        }
        catch (NumberFormatException e)
        {
            NoOpLogger.logWarning("MNC must be a number (as string)");
        }
    }

    String mcc;
    String mnc;
}
