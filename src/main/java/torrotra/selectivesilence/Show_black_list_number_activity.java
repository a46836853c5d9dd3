package torrotra.selectivesilence;

/* the blocked numbers: in the mode block certain calls, these numbers are silenced and every other rings */
public class Show_black_list_number_activity extends Numbers_list_activity {

    public Show_black_list_number_activity() {
        super("blocked_numbers_list", "blocked_numbers");
    }
}
