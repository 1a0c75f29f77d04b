/*
 * Concrete immutable ResponseCacheItem holding an ad response, ad space id, publisher id and
 * request timestamp, obtainable only through its nested Builder because the constructor is
 * private. The Builder rejects a null value in any setter at once and, in build, refuses to create
 * an item until all four properties have been set. Equality and hashing use exactly these four
 * values; uniqueId is left out since it derives from the ad response.
 */
package com.smaato.sdk.core.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.api.ApiAdResponse;

// @formatter:off
final class AutoValue_ResponseCacheItem extends ResponseCacheItem {

  private final ApiAdResponse cachedAdResponse;
  private final String cachedAdSpaceId;
  private final String cachedPublisherId;
  /**
   * Stored as a primitive here; the Builder keeps a boxed Long so that an unset value can be told
   * apart from zero.
   */
  private final long cachedRequestTimestamp;

  private AutoValue_ResponseCacheItem(
      ApiAdResponse adResponse,
      String adSpaceId,
      String publisherId,
      long requestTimestamp) {
    this.cachedAdResponse = adResponse;
    this.cachedAdSpaceId = adSpaceId;
    this.cachedPublisherId = publisherId;
    this.cachedRequestTimestamp = requestTimestamp;
  }

  @NonNull
  @Override
  public final ApiAdResponse adResponse() {
    return cachedAdResponse;
  }

  @NonNull
  @Override
  public final String adSpaceId() {
    return cachedAdSpaceId;
  }

  @NonNull
  @Override
  public final String publisherId() {
    return cachedPublisherId;
  }

  @Override
  public final long requestTimestamp() {
    return cachedRequestTimestamp;
  }

  @Override
  public final String toString() {
    return "ResponseCacheItem{"
        + "adResponse=" + cachedAdResponse
        + ", adSpaceId=" + cachedAdSpaceId
        + ", publisherId=" + cachedPublisherId
        + ", requestTimestamp=" + cachedRequestTimestamp
        + "}";
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any ResponseCacheItem and compares through its accessors, so an item equals another
    // implementation holding the same four values.
    if (o instanceof ResponseCacheItem) {
      ResponseCacheItem that = (ResponseCacheItem) o;
      return (this.cachedAdResponse.equals(that.adResponse()))
          && (this.cachedAdSpaceId.equals(that.adSpaceId()))
          && (this.cachedPublisherId.equals(that.publisherId()))
          && (this.cachedRequestTimestamp == that.requestTimestamp());
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Each field is folded in by multiplying by 1000003 and then XOR-ing its hash, so field order
    // matters and equal items hash alike.
    int hash = 1;
    hash *= 1000003;
    hash ^= cachedAdResponse.hashCode();
    hash *= 1000003;
    hash ^= cachedAdSpaceId.hashCode();
    hash *= 1000003;
    hash ^= cachedPublisherId.hashCode();
    hash *= 1000003;
    // The long is folded to 32 bits by XOR-ing its high half into its low half; for 0x100000002
    // that gives 0x100000003, whose low 32 bits, 3, remain after the compound assignment narrows
    // the result to int.
    hash ^= (cachedRequestTimestamp >>> 32) ^ cachedRequestTimestamp;
    return hash;
  }

  static final class Builder extends ResponseCacheItem.Builder {
    private ApiAdResponse adResponse;
    private String adSpaceId;
    private String publisherId;
    /**
     * Boxed so that null means setRequestTimestamp was never called.
     */
    private Long requestTimestamp;
    @Override
    public final ResponseCacheItem.Builder setAdResponse(@Nullable ApiAdResponse adResponse) {
      if (adResponse == null) {
        throw new NullPointerException("Null adResponse");
      }
      this.adResponse = adResponse;
      return this;
    }
    @Override
    public final ResponseCacheItem.Builder setAdSpaceId(@Nullable String adSpaceId) {
      if (adSpaceId == null) {
        throw new NullPointerException("Null adSpaceId");
      }
      this.adSpaceId = adSpaceId;
      return this;
    }
    @Override
    public final ResponseCacheItem.Builder setPublisherId(@Nullable String publisherId) {
      if (publisherId == null) {
        throw new NullPointerException("Null publisherId");
      }
      this.publisherId = publisherId;
      return this;
    }
    @Override
    public final ResponseCacheItem.Builder setRequestTimestamp(long requestTimestamp) {
      this.requestTimestamp = requestTimestamp;
      return this;
    }
    @Override
    public final ResponseCacheItem build() {
      // Collects every missing name before failing, so one exception reports all gaps, e.g.
      // "Missing required properties: adSpaceId requestTimestamp".
      String missing = "";
      if (adResponse == null) {
        missing += " adResponse";
      }
      if (adSpaceId == null) {
        missing += " adSpaceId";
      }
      if (publisherId == null) {
        missing += " publisherId";
      }
      if (requestTimestamp == null) {
        missing += " requestTimestamp";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ResponseCacheItem(
          adResponse,
          adSpaceId,
          publisherId,
          requestTimestamp);
    }
  }

}
