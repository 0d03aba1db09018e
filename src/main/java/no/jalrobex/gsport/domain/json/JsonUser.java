/*
 * Copies a customer entry into a User, trimming the name and parsing the birth and registration
 * dates.
 */
package no.jalrobex.gsport.domain.json;

import java.text.SimpleDateFormat;

import no.jalrobex.gsport.domain.User;
import no.jalrobex.gsport.utilities.DateUtils;

public class JsonUser implements Copyable<User> {
    /**
     * Used for both the birthdate and the registration date, so both must arrive as dd.MM.yyyy.
     */
    private static final SimpleDateFormat BIRTHDATE_FORMATTER = new SimpleDateFormat("dd.MM.yyyy");

    private String Customerid;
    private String Custname;
    private String Custemail;
    private String Custzip;
    private String Custbirthdate;
    private String Custregdate;
    private String Custqr;

    @Override
    public User copyTo(User user) {
        user.setId(Customerid);
        // A null name stays null instead of failing on trim; padded text such as "  A B " becomes
        // "A B".
        user.setName(Custname == null ? null : Custname.trim());
        user.setEmail(Custemail);
        user.setZip(Custzip);
        user.setBirthday(DateUtils.parse(BIRTHDATE_FORMATTER, Custbirthdate));
        user.setRegistrationDate(DateUtils.parse(BIRTHDATE_FORMATTER, Custregdate));
        user.setBarCodeUrl(Custqr);
        return user;
    }
}
