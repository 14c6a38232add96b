// Stand-in for the Facebook SDK (a sign-in and share service, not rebuilt): only the members
// that the SDK's share and init code call.
package com.facebook.share;

public interface Sharer {
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
