/*
 * Strips masked words such as "b**d" from news titles in place and returns how many titles
 * changed.
 */
package com.renrafen.newslib.utils;

import android.text.TextUtils;

import com.renrafen.newslib.model.entity.News;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 违禁词处理程序：去掉标题中带星号的屏蔽词
 */
public class ViolationWordsNewsHandle implements INewsHandle {

    private final String START_GROUP_INFO = "$1";
    private final int START_GROUP_INDEX = 1;

    private final String END_GROUP_INFO = "$3";
    private final int END_GROUP_INDEX = 3;

    /**
     * Group 2 is letters, asterisks, then letters or apostrophes; group 1 is the title start or a
     * non-letter, and group 3 a following non-letter, so a masked word that ends the title never
     * matches.
     */
    private final Pattern mPattern = Pattern.compile("(^|[^a-zA-Z])([a-zA-Z]+[*]+[a-zA-Z\']+)([^a-zA-Z\'])");

    @Override
    public int handle(List<News> srcNewsList, List<News> targetList) {
        int changeCount = 0;
        if (null == srcNewsList || srcNewsList.isEmpty()) return changeCount;

        String title;
        for (News news : srcNewsList) {
            if (null == news || TextUtils.isEmpty(news.title)) {
                continue;
            }

            title = news.title;

            Matcher matcher = mPattern.matcher(title);
            boolean isChanged = false;
            while(matcher.find()){

                String startGroup = matcher.group(START_GROUP_INDEX);
                String endGroup = matcher.group(END_GROUP_INDEX);

                String replacement = "";

                // At the title start, the following character is kept unless it is a space: "b**d
                // news" becomes "news".
                if(TextUtils.isEmpty(startGroup)){
                    replacement = END_GROUP_INFO;
                    if(TextUtils.equals(" ",endGroup)){
                        replacement = "";
                    }
                }else if(TextUtils.equals(startGroup,endGroup) && TextUtils.equals(" ",startGroup)){
                    replacement = START_GROUP_INFO;
                }else if(!TextUtils.equals(startGroup,endGroup)){
                    replacement = START_GROUP_INFO + END_GROUP_INFO;
                }else{
                    replacement = START_GROUP_INFO + END_GROUP_INFO;
                }

                title = matcher.replaceFirst(replacement);
                // replaceFirst returns a new string, so matching restarts on it until no masked
                // word remains.
                matcher = mPattern.matcher(title);
                isChanged = true;
            }

            // Each changed title counts once however many words were removed.
            if(isChanged){
                news.title = title;
                changeCount++;
            }
        }

        return changeCount;
    }

}
