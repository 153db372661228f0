package dialog.lib;

/** A state for a card's billing address (the US states and DC): its code, sent, and its name, shown. */
public final class CardState {
    /**
     * Entries come in pairs, code then name. getAll halves the length, so an odd count would drop
     * the last code.
     */
    private static final String[] STATES = {
            "AL", "Alabama", "AK", "Alaska", "AZ", "Arizona", "AR", "Arkansas", "CA", "California",
            "CO", "Colorado", "CT", "Connecticut", "DE", "Delaware", "DC", "District of Columbia",
            "FL", "Florida", "GA", "Georgia", "HI", "Hawaii", "ID", "Idaho", "IL", "Illinois",
            "IN", "Indiana", "IA", "Iowa", "KS", "Kansas", "KY", "Kentucky", "LA", "Louisiana",
            "ME", "Maine", "MD", "Maryland", "MA", "Massachusetts", "MI", "Michigan",
            "MN", "Minnesota", "MS", "Mississippi", "MO", "Missouri", "MT", "Montana",
            "NE", "Nebraska", "NV", "Nevada", "NH", "New Hampshire", "NJ", "New Jersey",
            "NM", "New Mexico", "NY", "New York", "NC", "North Carolina", "ND", "North Dakota",
            "OH", "Ohio", "OK", "Oklahoma", "OR", "Oregon", "PA", "Pennsylvania",
            "RI", "Rhode Island", "SC", "South Carolina", "SD", "South Dakota", "TN", "Tennessee",
            "TX", "Texas", "UT", "Utah", "VT", "Vermont", "VA", "Virginia", "WA", "Washington",
            "WV", "West Virginia", "WI", "Wisconsin", "WY", "Wyoming" };

    /**
     * The code is public because it is the value sent. The name is read only through getName.
     */
    public final String code;
    private final String name;

    private CardState(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Builds new objects on each call, in table order. Pair i is entries 2i and 2i+1, so i = 1
     * gives AK, Alaska.
     */
    public static CardState[] getAll() {
        CardState[] all = new CardState[STATES.length / 2];
        for (int i = 0; i < all.length; i++) {
            all[i] = new CardState(STATES[2 * i], STATES[2 * i + 1]);
        }
        return all;
    }

    public String getName() {
        return name;
    }
}
