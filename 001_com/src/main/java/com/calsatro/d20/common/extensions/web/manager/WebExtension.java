/*
 * Holds one web extension entry: a name, a link, enabled, heavy and default flags, and optionally
 * a creature UIN whose template is turned into JSON when the entry is built. Equality and hashing
 * use only the name and the link, so a set treats two entries with the same name and link as one,
 * whatever their flags or UIN. The UIN constructor looks the creature up through the Rules
 * singleton's app, converts its template, and keeps the text of the result's "data" field as a
 * browser JSON string. If the lookup or the conversion throws, the template and the JSON string
 * stay null.
 */
package com.calsatro.d20.common.extensions.web.manager;

import com.fasterxml.jackson.databind.JsonNode;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.rest.mapping.CreatureTemplateToJSONConverter;
import com.teamdev.jxbrowser.chromium.JSONString;

public class WebExtension {

    private boolean enabled;
    /**
     * The four-argument constructor sets this to false, and the class has no setter for it.
     */
    private boolean heavy;
    private boolean byDefault;
    private String name;
    private String link;

    /**
     * Null unless the UIN constructor or setUIN sets it; setUIN does not rebuild the template or
     * the JSON string.
     */
    private Long UIN;
    /**
     * Built only from the "data" field of the converted template, so it stays null when no UIN was
     * given or the conversion failed.
     */
    private JSONString jsonString;
    public JsonNode creatureTemplate;
    public CreatureTemplateToJSONConverter converter;

    public WebExtension(String name, String link, boolean enabled, boolean byDefault) {
        this.name = name;
        this.link = link;
        this.enabled = enabled;
        this.heavy = false;
        this.byDefault = byDefault;
    }

    public WebExtension(String name, String link, boolean enabled, boolean heavy, boolean byDefault) {
        this.name = name;
        this.link = link;
        this.enabled = enabled;
        this.heavy = heavy;
        this.byDefault = byDefault;
    }

    /**
     * Only this constructor looks up a creature and converts its template, so entries made with
     * the other constructors carry no JSON.
     */
    public WebExtension(String name, String link, Long UIN, boolean enabled, boolean heavy,boolean byDefault) {
        this.name = name;
        this.link = link;
        this.enabled = enabled;
        this.heavy = heavy;
        this.byDefault = byDefault;
        this.UIN = UIN;
        converter = new CreatureTemplateToJSONConverter();

        System.out.println("looking up by uin " + UIN);
        try {
            // If accessCreature returns null, the getTemplate call throws, and the catch below
            // handles it like any other failure by logging and moving on.
            creatureTemplate = converter.toJSON(Rules.getInstance().getAbstractApp().accessCreature(UIN).getTemplate(),this.UIN);
        } catch (Exception e) {
            System.out.println("Could not convert UIN " + this.UIN + " to JSONNode");
        }

        // Needed because the catch leaves creatureTemplate null; only the text of the "data" field
        // is kept, not the whole node.
        if (creatureTemplate != null) {
            this.jsonString = new JSONString(creatureTemplate.get("data").textValue());
            System.out.println(creatureTemplate.get("data").textValue());
        }

    }

    /**
     * Leaves the name and link null and every flag false; equals and hashCode both handle a null
     * name and link.
     */
    public WebExtension() { }

    public boolean isByDefault() {
        return byDefault;
    }

    public void setByDefault(boolean byDefault) {
        this.byDefault = byDefault;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WebExtension that = (WebExtension) o;

        // A null name or link matches only a null on the other side; the flags, the UIN and the
        // JSON are never compared.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return link != null ? link.equals(that.link) : that.link == null;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal entries hash alike; for example, a null
        // name and a null link give 31 * 0 + 0 = 0.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (link != null ? link.hashCode() : 0);
        return result;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Long getUIN() {
        return UIN;
    }

    public void setUIN(Long UIN) {
        this.UIN = UIN;
    }

    public JSONString getJSONString() {
        return jsonString;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isHeavy() {
        return heavy;
    }
}
