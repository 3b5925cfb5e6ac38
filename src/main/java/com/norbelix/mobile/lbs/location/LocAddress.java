/*
 * Holds a reverse-geocoded address as fourteen string fields, from country down to building, plus
 * a description and adcode. parseJosn builds one from a JSON object and toJson writes one back out
 * with the same keys. Multi-word fields use snake_case keys: street_number, aoi_category and
 * addr_desc. The class is Serializable, which is how QHLocation stores it in a Parcel through
 * writeSerializable.
 */
package com.norbelix.mobile.lbs.location;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LocAddress implements Serializable {
    public LocAddress() {
    }

    /**
     * The fixed UID keeps serialized addresses readable across builds, as long as the field layout
     * stays compatible; this matters because QHLocation parcels the address as a Serializable.
     */
    private static final long serialVersionUID = 8834962483656049175L;
    /**
     * All fields start as null when built with the constructor, but are non-null when built by
     * parseJosn.
     */
    private String country;
    private String province;
    private String city;
    private String district;
    private String township;
    private String village;
    private String street;
    private String streetNumber;
    private String area;
    private String aoi;
    private String aoiCategory;
    private String building;
    private String addrDesc;
    private String adcode;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getTownship() {
        return township;
    }

    public void setTownship(String township) {
        this.township = township;
    }

    public String getVillage() {
        return village;
    }

    public void setVillage(String village) {
        this.village = village;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAoi() {
        return aoi;
    }

    public void setAoi(String aoi) {
        this.aoi = aoi;
    }

    public String getAoiCategory() {
        return aoiCategory;
    }

    public void setAoiCategory(String aoiCategory) {
        this.aoiCategory = aoiCategory;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getAddrDesc() {
        return addrDesc;
    }

    public void setAddrDesc(String addrDesc) {
        this.addrDesc = addrDesc;
    }

    public String getAdcode() {
        return adcode;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    /**
     * The prefix reads QHAddress rather than the class name, and the key spellings match the JSON
     * keys rather than the Java field names.
     */
    public String toString() {
        return "QHAddress [country=" + country + ", province=" + province + ", city=" + city + ", district=" + district
                + ", township=" + township + ", village=" + village + ", street=" + street + ", street_number="
                + streetNumber + ", area=" + area + ", aoi=" + aoi + ", aoi_category=" + aoiCategory + ", building="
                + building + ", addr_desc=" + addrDesc + ", adcode=" + adcode + "]";
    }

    /**
     * optString returns an empty string for a missing key, so an address parsed from a partial
     * object holds "" rather than null in those fields. Keys must match toJson exactly, or a round
     * trip loses the value.
     */
    public static LocAddress parseJosn(JSONObject josn) {
        LocAddress address = new LocAddress();
        address.setCountry(josn.optString("country"));
        address.setProvince(josn.optString("province"));
        address.setCity(josn.optString("city"));
        address.setDistrict(josn.optString("district"));
        address.setTownship(josn.optString("township"));
        address.setVillage(josn.optString("village"));
        address.setStreet(josn.optString("street"));
        address.setStreetNumber(josn.optString("street_number"));
        address.setArea(josn.optString("area"));
        address.setAoi(josn.optString("aoi"));
        address.setAoiCategory(josn.optString("aoi_category"));
        address.setBuilding(josn.optString("building"));
        address.setAddrDesc(josn.optString("addr_desc"));
        address.setAdcode(josn.optString("adcode"));

        return address;
    }

    /**
     * org.json drops a key when put is given a null value, so fields never set are simply absent
     * from the output. An address from parseJosn, by contrast, writes every key, with "" where the
     * source lacked it.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("country", getCountry());
            json.put("province", getProvince());
            json.put("city", getCity());
            json.put("district", getDistrict());
            json.put("township", getTownship());
            json.put("village", getVillage());
            json.put("street", getStreet());
            json.put("street_number", getStreetNumber());
            json.put("area", getArea());
            json.put("aoi", getAoi());
            json.put("aoi_category", getAoiCategory());
            json.put("building", getBuilding());
            json.put("addr_desc", getAddrDesc());
            json.put("adcode", getAdcode());
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
