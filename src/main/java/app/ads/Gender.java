package app.ads;

/** The gender an ad request may carry. */
public enum Gender {
    /**
     * Only two values exist; there is no constant for an unset gender.
     */
    MALE,
    FEMALE
}
