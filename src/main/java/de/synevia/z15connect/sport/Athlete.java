/*
 * Keeps one shared rider profile (name, password, login flag, age, gender, weight) and derives a
 * maximum heart rate from age and gender. getInstance hands out the single instance. init resets
 * the fields, pulls stored values through loadFromSharedPreferences and then recomputes the
 * maximum heart rate. saveToSharedPreferences writes the fields back through the preferences
 * handle that loading opened, so a load must come first. setAge and setGender keep maxHF in step
 * by recalculating it, while setMaxHF overrides it until the next recalculation.
 */
package de.synevia.z15connect.sport;

import android.content.Context;
import android.content.SharedPreferences;

import de.synevia.z15connect.R;

public class Athlete {

    public static final int DEFAULT_AGE = 30;
    public static final int MIN_AGE = 1;
    public static final int MAX_AGE = 120;

    public static final int DEFAULT_MAX_HF = 196;

    public static final int MALE = 1;
    public static final int FEMALE = 0;
    public static final int DEFAULT_GENDER = MALE;

    public static final int DEFAULT_WEIGHT = 75;
    public static final int MAX_WEIGHT = 250;
    public static final int MIN_WEIGHT = 30;

    /**
     * Created on the first getInstance call; every caller then reads and changes the same profile.
     */
    private static Athlete mInstance = null;

    private String userName = "";
    private String pwd = "";
    private boolean loggedIn = false;
    private int age = DEFAULT_AGE;
    private int gender = DEFAULT_GENDER;
    private int weight = DEFAULT_WEIGHT;
    /**
     * Runs during field initialisation, after age and gender have their defaults, so a male aged
     * 30 starts at (int)(223 - 27.0) = 196, matching DEFAULT_MAX_HF.
     */
    private int maxHF = calcHFMax();

    /**
     * Opened only by loadFromSharedPreferences and reused by saveToSharedPreferences, so it stays
     * null until a load has run.
     */
    private SharedPreferences sharedPrefs;

    public static Athlete getInstance(){
        if(mInstance == null){
            mInstance = new Athlete();
        }
        return mInstance;
    }

    public String getUserName() {
        return userName;
    }

    public String getPwd() {
        return pwd;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public int getAge() {
        return age;
    }

    public int getGender() {
        return gender;
    }

    public int getWeight() {
        return weight;
    }

    public int getMaxHF() {
        return maxHF;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * calcHFMax writes maxHF itself, so any value set earlier through setMaxHF is replaced here.
     */
    public void setAge(int age) {
        this.age = age;
        calcHFMax();
    }

    public void setGender(int gender) {
        this.gender = gender;
        calcHFMax();
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setMaxHF(int maxHF) {
        this.maxHF = maxHF;
    }

    /**
     * Loading changes age and gender without touching maxHF, so the recalculation has to come
     * after the load. loggedIn is not reset here.
     */
    public void init(Context context){
        userName = "";
        pwd = "";
        age = DEFAULT_AGE;
        gender = DEFAULT_GENDER;
        weight = DEFAULT_WEIGHT;

        loadFromSharedPreferences(context);

        maxHF = calcHFMax(); //initialize hfmax parameter based on other parameters of the athlete
    }


    /**
     * Each key falls back to its default when it is absent from the private preferences file.
     * maxHF is neither read nor stored; callers get it from init or a setter.
     */
    public void loadFromSharedPreferences(Context context){
        sharedPrefs = context.getSharedPreferences(
                context.getString(R.string.pref_key_filename), Context.MODE_PRIVATE);
        userName = sharedPrefs.getString(
                context.getString(R.string.pref_key_user_name),
                "");
        pwd = sharedPrefs.getString(
                context.getString(R.string.pref_key_pwd),
                "");
        weight = sharedPrefs.getInt(
                context.getString(R.string.pref_key_userWeight),
                DEFAULT_WEIGHT );
        age = sharedPrefs.getInt(
                context.getString(R.string.pref_key_age),
                DEFAULT_AGE);
        gender = sharedPrefs.getInt(
                context.getString(R.string.pref_key_gender),
                DEFAULT_GENDER);
    }

    /**
     * Each field goes through its own editor with a synchronous commit. sharedPrefs must already
     * have been opened by loadFromSharedPreferences.
     */
    public void saveToSharedPreferences(Context context){
        sharedPrefs.edit().putString(
                context.getString(R.string.pref_key_user_name),
                userName
        ).commit();
        sharedPrefs.edit().putString(
                context.getString(R.string.pref_key_pwd),
                pwd
        ).commit();

        sharedPrefs.edit().putInt(
                context.getString(R.string.pref_key_userWeight),
                weight
        ).commit();

        sharedPrefs.edit().putInt(
                context.getString(R.string.pref_key_age),
                age
        ).commit();

        sharedPrefs.edit().putInt(
                context.getString(R.string.pref_key_gender),
                gender
        ).commit();
    }

    /**
     * The male formula subtracts 0.9 per year from 223 and truncates, and the other branch
     * subtracts the age from 226. For example, male 31 gives (int) 195.1 = 195 and female 30 gives
     * 196. Any gender value other than MALE takes the female branch, and the result is stored in
     * maxHF as well as returned.
     */
    public int calcHFMax(){

        if (gender == MALE){
            this.maxHF = (int) ( 223 - this.age * 0.9 );
        } else {
            this.maxHF = 226 - this.age;
        }

        return this.maxHF;
    }
}
