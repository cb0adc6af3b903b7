/*
 * Holds a partner's contact lists as parsed from a reply. It is Serializable, like its Store
 * elements, so it can be put in a Bundle or Intent. The setters and getters pass the lists by
 * reference.
 */
package pelrevo.smartlife.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * A partner's contacts: stores with their phones, e-mails and links.
 */
public class ContactsInfo implements Serializable {
    private List<String> links;
    private List<String> emails;
    private List<String> phones;
    private List<Store> stores;

    public List<String> getLinks() {
        return links;
    }

    public void setLinks(List<String> links) {
        this.links = links;
    }

    public List<String> getEmails() {
        return emails;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

    public List<Store> getStores() {
        return stores;
    }

    public void setStores(List<Store> stores) {
        this.stores = stores;
    }
}
