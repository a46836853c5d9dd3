package torrotra.selectivesilence;

/* the exception numbers: in the mode block all except, these numbers ring and every other is silenced */
public class Show_white_list_numbers extends Numbers_list_activity {

    public Show_white_list_numbers() {
        super("exception_numbers_list", "exception_numbers");
    }
}
