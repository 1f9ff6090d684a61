/*
 * Immutable value object that holds every field of an ad request, with value equality and a
 * field-by-field parcel form. The constructor stores its arguments as given, except that null
 * extras, publisherExtras and categoryExclusions become empty containers, so those three fields
 * are never null. equals and hashCode cover the same 23 fields and both leave out appInfo, so two
 * requests that differ only in appInfo are equal. writeToParcel puts each field, appInfo included,
 * under its own fixed id.
 */
package ads.client.bridge;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.nk0;

import java.util.ArrayList;
import java.util.List;

import p3.c_2;

/** Parcelable form of an ad request, sent across process boundaries. */
public final class AdRequestParcel extends p3.a_2 {

  /**
   * Rebuilds instances from a parcel; it is public and static because the Parcelable mechanism
   * looks the field up by that form.
   */
  public static final Parcelable.Creator<AdRequestParcel> CREATOR = new AdRequestParcelCreator();

  public final int versionCode;

  /**
   * Still compared, hashed and written under id 2 even though it is deprecated.
   */
  @Deprecated
  public final long birthday;

  public final Bundle extras;

  @Deprecated
  public final int gender;

  /**
   * Stored exactly as passed and may be null; only categoryExclusions among the lists gets a null
   * substitute.
   */
  public final List keywords;

  public final boolean testDevice;

  public final int childDirectedTag;

  public final boolean manualImpressions;

  public final String publisherProvidedId;

  public final AdSizeParcel adSize;

  public final Location location;

  public final String contentUrl;

  public final Bundle publisherExtras;

  /**
   * Unlike extras and publisherExtras, this Bundle is not replaced when null.
   */
  public final Bundle customTargeting;

  public final List neighboringContentUrls;

  public final String requestAgent;

  public final String requestPackage;

  @Deprecated
  public final boolean designedForFamilies;

  public final AppInfoParcel appInfo;

  public final int searchType;

  public final String searchQuery;

  public final List categoryExclusions;

  public final int requestType;

  public final String cookieSyncTag;

  /**
   * No argument is checked. Apart from the three null substitutions, each field keeps the
   * reference it was passed, including mutable Bundles and lists.
   */
  public AdRequestParcel(
      int versionCode,
      long birthday,
      Bundle extras,
      int gender,
      List keywords,
      boolean testDevice,
      int childDirectedTag,
      boolean manualImpressions,
      String publisherProvidedId,
      AdSizeParcel adSize,
      Location location,
      String contentUrl,
      Bundle publisherExtras,
      Bundle customTargeting,
      List neighboringContentUrls,
      String requestAgent,
      String requestPackage,
      boolean isDesignedForFamilies,
      AppInfoParcel appInfo,
      int searchType,
      String searchQuery,
      List categoryExclusions,
      int requestType,
      String cookieSyncTag) {
    this.versionCode = versionCode;
    this.birthday = birthday;
    // Because of this substitution, extras is never null when it is written under id 3.
    this.extras = extras == null ? new Bundle() : extras;
    this.gender = gender;
    this.keywords = keywords;
    this.testDevice = testDevice;
    this.childDirectedTag = childDirectedTag;
    this.manualImpressions = manualImpressions;
    this.publisherProvidedId = publisherProvidedId;
    this.adSize = adSize;
    this.location = location;
    this.contentUrl = contentUrl;
    this.publisherExtras = publisherExtras == null ? new Bundle() : publisherExtras;
    this.customTargeting = customTargeting;
    this.neighboringContentUrls = neighboringContentUrls;
    this.requestAgent = requestAgent;
    this.requestPackage = requestPackage;
    this.designedForFamilies = isDesignedForFamilies;
    this.appInfo = appInfo;
    this.searchType = searchType;
    this.searchQuery = searchQuery;
    // An empty ArrayList replaces null, so callers can iterate categoryExclusions without a null
    // check.
    this.categoryExclusions = categoryExclusions == null ? new ArrayList() : categoryExclusions;
    this.requestType = requestType;
    this.cookieSyncTag = cookieSyncTag;
  }

  /**
   * The instanceof check makes any other type, and null, return false. Primitive fields compare
   * with ==, the three Bundles go through nk0.a, and the remaining object fields go through
   * o3.o_2.b. The chain stops at the first mismatch.
   */
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof AdRequestParcel)) {
      return false;
    }

    AdRequestParcel other = (AdRequestParcel) obj;
    return this.versionCode == other.versionCode
        && this.birthday == other.birthday
        && nk0.a(this.extras, other.extras)
        && this.gender == other.gender
        && o3.o_2.b(this.keywords, other.keywords)
        && this.testDevice == other.testDevice
        && this.childDirectedTag == other.childDirectedTag
        && this.manualImpressions == other.manualImpressions
        && o3.o_2.b(this.publisherProvidedId, other.publisherProvidedId)
        && o3.o_2.b(this.adSize, other.adSize)
        && o3.o_2.b(this.location, other.location)
        && o3.o_2.b(this.contentUrl, other.contentUrl)
        && nk0.a(this.publisherExtras, other.publisherExtras)
        && nk0.a(this.customTargeting, other.customTargeting)
        && o3.o_2.b(this.neighboringContentUrls, other.neighboringContentUrls)
        && o3.o_2.b(this.requestAgent, other.requestAgent)
        && o3.o_2.b(this.requestPackage, other.requestPackage)
        && this.designedForFamilies == other.designedForFamilies
        && this.searchType == other.searchType
        && o3.o_2.b(this.searchQuery, other.searchQuery)
        && o3.o_2.b(this.categoryExclusions, other.categoryExclusions)
        && this.requestType == other.requestType
        && o3.o_2.b(this.cookieSyncTag, other.cookieSyncTag);
  }

  /**
   * Passes o3.o_2.c the same 23 fields that equals compares, in the same order, with appInfo left
   * out of both. A field added to one method must be added to the other so that equal requests
   * still hash alike.
   */
  @Override
  public int hashCode() {
    return o3.o_2.c(
            this.versionCode,
            this.birthday,
            this.extras,
            this.gender,
            this.keywords,
            this.testDevice,
            this.childDirectedTag,
            this.manualImpressions,
            this.publisherProvidedId,
            this.adSize,
            this.location,
            this.contentUrl,
            this.publisherExtras,
            this.customTargeting,
            this.neighboringContentUrls,
            this.requestAgent,
            this.requestPackage,
            this.designedForFamilies,
            this.searchType,
            this.searchQuery,
            this.categoryExclusions,
            this.requestType,
            this.cookieSyncTag);
  }

  /**
   * Ids 1 to 24 follow declaration order, with appInfo at 19. c_2.b receives the value that c_2.a
   * returned at the start. Only the parcelable fields adSize, location and appInfo are passed
   * flags.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    int beginning = c_2.a(dest);
    c_2.h(dest, 1, this.versionCode);
    c_2.k(dest, 2, this.birthday);
    c_2.d(dest, 3, this.extras, false);
    c_2.h(dest, 4, this.gender);
    c_2.p(dest, 5, this.keywords, false);
    c_2.c(dest, 6, this.testDevice);
    c_2.h(dest, 7, this.childDirectedTag);
    c_2.c(dest, 8, this.manualImpressions);
    c_2.n(dest, 9, this.publisherProvidedId, false);
    c_2.m(dest, 10, this.adSize, flags, false);
    c_2.m(dest, 11, this.location, flags, false);
    c_2.n(dest, 12, this.contentUrl, false);
    c_2.d(dest, 13, this.publisherExtras, false);
    c_2.d(dest, 14, this.customTargeting, false);
    c_2.p(dest, 15, this.neighboringContentUrls, false);
    c_2.n(dest, 16, this.requestAgent, false);
    c_2.n(dest, 17, this.requestPackage, false);
    c_2.c(dest, 18, this.designedForFamilies);
    c_2.m(dest, 19, this.appInfo, flags, false);
    c_2.h(dest, 20, this.searchType);
    c_2.n(dest, 21, this.searchQuery, false);
    c_2.p(dest, 22, this.categoryExclusions, false);
    c_2.h(dest, 23, this.requestType);
    c_2.n(dest, 24, this.cookieSyncTag, false);
    c_2.b(dest, beginning);
  }
}
