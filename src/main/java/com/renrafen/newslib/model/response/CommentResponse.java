/*
 * One page of comments in the API's field names; has_more tells whether another page exists.
 */
package com.renrafen.newslib.model.response;

import com.renrafen.newslib.model.entity.CommentData;

import java.util.List;

public class CommentResponse {
    public List<CommentData> data;
    public boolean has_more;
}
