/*
 * Declares the HTTP calls as annotated methods; calling one returns an HttpDataGet typed to the
 * response bean. Methods with a @Url parameter take their address from the caller, while the rest
 * carry a fixed path that begins with a braced placeholder such as {fs} or {course}. The
 * generateDownCredential calls share one list of seven @Param values and differ only in that
 * placeholder, and some share both placeholder and path. Each token argument is passed as a @Param
 * named token.
 */
package com.dy.sdk.api;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.anno.Get;
import com.aldeza.obs.retrofit.anno.JsonBody;
import com.aldeza.obs.retrofit.anno.Param;
import com.aldeza.obs.retrofit.anno.Post;
import com.aldeza.obs.retrofit.anno.Url;
import com.dy.sdk.bean.CommonBean;
import com.dy.sdk.bean.LoadPage;
import com.dy.sdk.entity.CommonGenerateDownCredentialEntity;
import com.dy.sdk.entity.CommonLoadPageEntity;
import com.dy.sdk.entity.CommonLoadSearchTagEntity;
import com.dy.sdk.utils.discuss.bean.ReplyReposeBean;

public interface CommonAPI {

    @Get
    HttpDataGet<CommonBean> delPost(@Url String delPostUrl, @Param("type") String type,
                                    @Param("discussId") String discussId, @Param("token") String userConfigToken,
                                    @Param("host") String urlCommunityHost);

    @Post
    HttpDataGet<ReplyReposeBean> sendReply(@Url String url, @Param("token") String userConfigToken,
                                           @JsonBody Object obj);

    /**
     * Argument order differs from sendReply: the body comes before token and host here.
     */
    @Post
    HttpDataGet<CommonBean> likeDiscuss(@Url String url, @JsonBody Object obj, @Param("token") String userConfigToken,
                                        @Param("host") String urlCommunityHost);

    @Get
    HttpDataGet<CommonBean> delLike(@Url String url, @Param("ownerType") String ownerType,
                                    @Param("parentId") String parentId,
                                    @Param("type") String type, @Param("token") String userConfigToken,
                                    @Param("host") String urlCommunityHost);

    /**
     * Same seven parameters as the other credential calls; only the {recruit} placeholder sets it
     * apart.
     */
    @Get("{recruit}/usr/api/generateDownCredential")
    HttpDataGet<CommonGenerateDownCredentialEntity> recruitGenerateDownCredential(
            @Param("token") String token, @Param("aid") String aid, @Param("fid") String fid,
            @Param("iid") String iid, @Param("mark") String mark, @Param("ownerId") String ownerId,
            @Param("ownerType") String ownerType
    );

    @Get("{fs}/usr/api/generateDownCredential")
    HttpDataGet<CommonGenerateDownCredentialEntity> resourceGenerateDownCredential(
            @Param("token") String token, @Param("aid") String aid, @Param("fid") String fid,
            @Param("iid") String iid, @Param("mark") String mark, @Param("ownerId") String ownerId,
            @Param("ownerType") String ownerType
    );

    /**
     * Same annotation and parameters as resourceGenerateDownCredential, so the two build the same
     * request.
     */
    @Get("{fs}/usr/api/generateDownCredential")
    HttpDataGet<CommonGenerateDownCredentialEntity> generateDownCredential(
            @Param("token") String token, @Param("aid") String aid, @Param("fid") String fid,
            @Param("iid") String iid, @Param("mark") String mark, @Param("ownerId") String ownerId,
            @Param("ownerType") String ownerType
    );

    @Get("{imsd}/usr/api/generateDownCredential")
    HttpDataGet<CommonGenerateDownCredentialEntity> imsGenerateDownCredential(
            @Param("token") String token, @Param("aid") String aid, @Param("fid") String fid,
            @Param("iid") String iid, @Param("mark") String mark, @Param("ownerId") String ownerId,
            @Param("ownerType") String ownerType
    );

    @Get("{course}/usr/api/generateDownCredential")
    HttpDataGet<CommonGenerateDownCredentialEntity> courseGenerateDownCredential(
            @Param("token") String token, @Param("aid") String aid, @Param("fid") String fid,
            @Param("iid") String iid, @Param("mark") String mark, @Param("ownerId") String ownerId,
            @Param("ownerType") String ownerType
    );

    /**
     * Uses the {course} placeholder and path exactly as courseGenerateDownCredential does, so the
     * two requests match.
     */
    @Get("{course}/usr/api/generateDownCredential")
    HttpDataGet<CommonGenerateDownCredentialEntity> examGenerateDownCredential(
            @Param("token") String token, @Param("aid") String aid, @Param("fid") String fid,
            @Param("iid") String iid, @Param("mark") String mark, @Param("ownerId") String ownerId,
            @Param("ownerType") String ownerType
    );

    /**
     * Takes no arguments; the fixed query string is part of the annotated path.
     */
    @Get("{recruit}/pub/api/loadSearchTags?isNeedParse=1&map=1&edit=1")
    HttpDataGet<CommonLoadSearchTagEntity> loadSearchTags();

    /**
     * The requested keys are fixed in the path rather than passed by the caller.
     */
    @Get("{pes2}/pub/api/loadPage?basic=1&keys=p_resume")
    HttpDataGet<CommonLoadPageEntity> loadRecruitConditions();

    /**
     * Unlike loadRecruitConditions, the caller chooses the url, keys, format and source.
     */
    @Get
    HttpDataGet<LoadPage> loadPage(@Url String url, @Param("host") String host, @Param("keys") String keys, @Param("format") String format,
                                   @Param("source") String source);
}
