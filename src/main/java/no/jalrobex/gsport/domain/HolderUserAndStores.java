/*
 * Carries one user and a store list together, as JsonResponseUser.getAll returns.
 */
package no.jalrobex.gsport.domain;

import java.util.List;

public class HolderUserAndStores {
    public User user;
    public List<Store> stores;
}
