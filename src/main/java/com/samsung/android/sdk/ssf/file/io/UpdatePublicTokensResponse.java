package com.samsung.android.sdk.ssf.file.io;

/**
 * Stores the updated public token list response.
 */
public class UpdatePublicTokensResponse
{
    /**
     * @see #getUpdated_public_token_list()
     * @see #setUpdated_public_token_list(UpdatePublicTokenData[])
     */
    private UpdatePublicTokenData[] updated_public_token_list;

    /**
     * Gets updated public token data.
     *
     * @return the public token data
     */
    public UpdatePublicTokenData[] getUpdated_public_token_list() {
        return updated_public_token_list;
    }

    /**
     * Sets updated public token data.
     *
     * @param updated_public_token_list the public token data
     * @see #updated_public_token_list
     */
    public void setUpdated_public_token_list(UpdatePublicTokenData[] updated_public_token_list) {
        this.updated_public_token_list = updated_public_token_list;
    }

}
