/*
 * Holds current bike values, charge, capacity, support level, drive mode, speed, firmware version
 * details and an hr setpoint, in an instance shared through getInstance. Other code writes the
 * fields through the setters and reads them back. calcRemainingRange combines capacity, charge,
 * support level and drive mode into a range estimate. Drive mode and both support-level fields
 * start as INVALID until set. invalidateVersionInfo clears the version data together with the flag
 * recording whether the old-firmware dialog was shown.
 */
package de.synevia.z15connect.mmi;

public class MMIData {
    /**
     * Created lazily by getInstance on its first call and then reused, so every getInstance caller
     * shares one set of values; the public constructor still allows separate instances.
     */
    private static MMIData mInstance = null;

    /**
     * Marker for a value not yet set; the constructor gives it to drive mode and both
     * support-level fields, and hrSetpoint starts with it.
     */
    public static final int INVALID = -9999;

    public static final int SUPPORT0 = 0;
    public static final int SUPPORT1 = 1;
    public static final int SUPPORT2 = 2;
    public static final int SUPPORT3 = 3;
    public static final int SUPPORT4 = 4;
    public static final int SUPPORT5 = 5;

    public static final int DRIVEMODE_BOOST = 0;
    public static final int DRIVEMODE_TOUR = 1;
    public static final int DRIVEMODE_ECO = 2;

    public static final int REK1 = -1;
    public static final int REK2 = -2;

    /**
     * Scale constants for calcRemainingRange: a capacity of 15000 counts as the full reference
     * battery, and 120 is both the range at 100 percent charge and the cap on the result.
     */
    public static final int STAT_MAX_FULLCHARGE_CAPACITY = 15000;
    public static final int STAT_MAX_RANGE = 120;

    private Integer fullChargeCapa = 0;
    private Integer supportLevel = 0;
    private Integer supportLevelPercentage = 0;
    private Integer driveMode = 0;
    private Integer agility = 0;
    private Integer maxTorque = 0;
    private Integer nachLaufweg = 0;
    private Integer bikeSoc = 0;
    private Integer speed = 0;
    private long timeStampLastUpdate = 0;
    private long mmiTimeMillis = 0;


    private String swVersion = "";
    private int hrSetpoint = INVALID;
    private boolean oldFWDialogWasShown = false;

    private short swInstallYear = 0;
    private byte swInstallMonth = 0;
    private byte swInstallDay = 0;
    private byte hwVersion = 0;

    public MMIData() {
        super();

        mmiTimeMillis = 0;

        bikeSoc = 0;
        fullChargeCapa = 0;
        agility = 0;
        maxTorque = 0;
        nachLaufweg = 0;

        // Unlike the numeric readings, which start at 0, these start as INVALID, so
        // calcRemainingRange treats support as level 1 and applies no drive-mode factor until real
        // values are set.
        driveMode = INVALID;
        supportLevelPercentage = INVALID;
        supportLevel = INVALID;
        speed = 0;

        // Versioninfos
        swVersion = "";
        swInstallYear = 0;
        swInstallMonth = 0;
        swInstallDay = 0;
        hwVersion = 0;
        oldFWDialogWasShown = false;
    }

    public static MMIData getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new MMIData();
        }
        return mInstance;
    }

    public String toString()
    {
        String s = "SOC: " + bikeSoc.toString();
        s += "\nFullChargeCapa: " + fullChargeCapa.toString();
        s += "\nSupportLevel: " + supportLevel.toString();
        s += "\nAgility: " + agility.toString();
        s += "\nmaxTorque: " + maxTorque.toString();
        s += "\nNachlaufweg: " + nachLaufweg.toString();
        s += "\nSpeed: " + speed.toString();

        return s;
    }

    public void setOldFWDialogShown(boolean wasShown) {
        oldFWDialogWasShown = wasShown;
    }
    public boolean didAlreadyShowOldFWDialog() {
        return oldFWDialogWasShown;
    }
    /**
     * Also clears oldFWDialogWasShown, so didAlreadyShowOldFWDialog returns false again
     * afterwards.
     */
    public void invalidateVersionInfo() {
        swVersion = "";
        swInstallYear = 0;
        swInstallMonth = 0;
        swInstallDay = 0;
        hwVersion = 0;
        oldFWDialogWasShown = false;
    }

    public long getMmiTimeMillis() {
        return mmiTimeMillis;
    }

    public void setMmiTimeMillis(long mmiTimeMillis) {
        this.mmiTimeMillis = mmiTimeMillis;
    }

    public Integer getFullChargeCapa() {
        return fullChargeCapa;
    }

    public void setFullChargeCapa(Integer fullChargeCapa) {
        this.fullChargeCapa = fullChargeCapa;
    }

    public Integer getSupportLevel() {
        return supportLevel;
    }

    public void setSupportLevel(Integer supportLevel) {
        this.supportLevel = supportLevel;
    }

    public Integer getAgility() {
        return agility;
    }

    public void setAgility(Integer agility) {
        this.agility = agility;
    }

    public Integer getMaxTorque() {
        return maxTorque;
    }

    public void setMaxTorque(Integer maxTorque) {
        this.maxTorque = maxTorque;
    }

    public Integer getNachLaufweg() {
        return nachLaufweg;
    }

    public void setNachLaufweg(Integer nachLaufweg) {
        this.nachLaufweg = nachLaufweg;
    }

    public Integer getBikeSoc() {
        // A negative charge is clamped to 0 and written back into the field, so this getter
        // changes state; calcRemainingRange goes through it and so never works with a negative
        // charge.
        if (bikeSoc<0) { bikeSoc = 0; }
        return bikeSoc;
    }

    public void setBikeSoc(Integer bikeSoc) {
        this.bikeSoc = bikeSoc;
    }

    public Integer getSpeed() {
        return speed;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }

    public long getTimeStampLastUpdate() {
        return timeStampLastUpdate;
    }

    public void setTimeStampLastUpdate(long timeStampLastUpdate) {
        this.timeStampLastUpdate = timeStampLastUpdate;
    }

    public Integer getSupportLevelPercentage() {
        return supportLevelPercentage;
    }

    public void setSupportLevelPercentage(Integer supportLevelPercentage) {
        this.supportLevelPercentage = supportLevelPercentage;
    }

    public Integer getDriveMode() {
        return driveMode;
    }

    public void setDriveMode(Integer driveMode) {
        this.driveMode = driveMode;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    public short getSwInstallYear() {
        return swInstallYear;
    }

    public void setSwInstallYear(short swInstallYear) {
        this.swInstallYear = swInstallYear;
    }

    public byte getSwInstallMonth() {
        return swInstallMonth;
    }

    public void setSwInstallMonth(byte swInstallMonth) {
        this.swInstallMonth = swInstallMonth;
    }

    public byte getSwInstallDay() {
        return swInstallDay;
    }

    public void setSwInstallDay(byte swInstallDay) {
        this.swInstallDay = swInstallDay;
    }

    public byte getHwVersion() {
        return hwVersion;
    }

    public void setHwVersion(byte hwVersion) {
        this.hwVersion = hwVersion;
    }

    public int calcRemainingRange()
    {
        int support = getSupportLevel();
        // Support outside 1..5, including INVALID, is treated as level 1, which subtracts nothing
        // for support.
        if (support<=0 || support>5) { support = 1; }
        int soc = getBikeSoc();
        // Range = capacity/15000 * (soc*120/100 - (support-1)*0.2*soc), truncated to int. Example:
        // capacity 15000, soc 50 and support 3 give 1.0 * (60 - 20) = 40.
        int range = (int) (((float)getFullChargeCapa()/(float)STAT_MAX_FULLCHARGE_CAPACITY)*(((float)(soc*STAT_MAX_RANGE)/100.0f)-((float)(support-1)*0.2f*(float)soc)));
        // Drive modes other than the three listed, including INVALID, leave the range unchanged.
        switch (getDriveMode())
        {
            case (DRIVEMODE_BOOST):

                // Compound assignment multiplies as double and truncates back to int: 40 becomes
                // 32 here, and 44 under ECO.
                range *= 0.8;

                break;
            case (DRIVEMODE_TOUR):

                // nichts tun

                break;
            case (DRIVEMODE_ECO):

                range *= 1.1;

                break;
        }
        // The result is clamped to 0..STAT_MAX_RANGE; ECO on a full charge gives 120 * 1.1 = 132,
        // which is cut back to 120.
        if (range>STAT_MAX_RANGE) { range = STAT_MAX_RANGE; }
        if (range<0) { range = 0; }
        return range;
    }

    public int getHrSetpoint() {
        return hrSetpoint;
    }

    public void setHrSetpoint(int hrSetpoint) {
        this.hrSetpoint = hrSetpoint;
    }
}
