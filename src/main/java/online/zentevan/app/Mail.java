package online.zentevan.app;

/**
 * Fields default to "" so views can show them without null checks. id defaults to 0.
 */
public class Mail {
    public int id;
    public String sender = "";
    public String subject = "";
    public String receivedAt = "";
    public String otp = "";     // extracted OTP, shown on the row when present
    public String service = ""; // email service / category label: shown on the row
}
