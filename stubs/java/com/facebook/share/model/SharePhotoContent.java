// Stand-in for the Facebook SDK (a sign-in and share service, not rebuilt): only the members
// that the SDK's share and init code call.
package com.facebook.share.model;

import java.util.List;

public class SharePhotoContent {
    private SharePhotoContent() {
    }

    public static class Builder {
        public Builder setPhotos(List<SharePhoto> photos) {
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent();
        }
    }
}
