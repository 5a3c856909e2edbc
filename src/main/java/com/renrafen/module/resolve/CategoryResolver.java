/*
 * Guesses a shared category for a group of packages by looking each one up in a bundled table. The
 * table is read from two raw JSON resources and keyed by a 64-bit value taken from the MD5 of the
 * package name. It is loaded lazily on the first lookup, under the map's lock. resolveCategory
 * hashes each name with md5Hash, counts how often each type appears, and returns a type only when
 * enough packages are known and one type dominates. Types from ace_type are tried before those
 * from gp_type.
 */
package com.renrafen.module.resolve;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.launcher.lib.R;
import com.renrafen.module.search.RawResourceLoader;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryResolver {
    /**
     * Created eagerly; the constructor is still public, and any other instance keeps its own
     * separate table.
     */
    private static CategoryResolver instance = new CategoryResolver();
    public final int initialCapacity = 2000;
    private Map<Long, CategoryEntry> categories = null;
    /**
     * Created on first use and reused by md5Hash across calls; md5Hash is synchronized because the
     * digest holds state between update and digest.
     */
    private MessageDigest digest = null;

    public CategoryResolver() {
        categories = new HashMap<>(initialCapacity);
        digest = null;
    }

    /**
     * One row of the category table: the hashed package id with its two category names, each of
     * which resolveCategory skips when empty.
     */
    public static class CategoryEntry {
        public long categoryId;
        public String gpType;
        public String aceType;

        public CategoryEntry(long categoryId, String gpType, String aceType) {
            this.categoryId = categoryId;
            this.gpType = gpType;
            this.aceType = aceType;
        }
    }

    public static CategoryResolver getInstance() {
        return instance;
    }

    public String resolveCategory(Context context, String... packageNameArr) {
        String categoryType = null;

        if (packageNameArr != null && packageNameArr.length != 0) {
            Map<String, Integer> gpTypeCounter = new HashMap<>();
            Map<String, Integer> aceTypeCounter = new HashMap<>();

            int unknownCount = 0;
            int totalCount = 0;

            // Blank names are skipped and do not count toward totalCount; a zero hash or a missing
            // table entry counts as unknown.
            for (String packageName : packageNameArr) {
                if (!TextUtils.isEmpty(packageName)) {
                    ++totalCount;

                    long packageHash = md5Hash(context, packageName);
                    if (packageHash == 0L) {
                        ++unknownCount;
                    } else {
                        CategoryEntry entry;
                        // The map's own lock guards both the lazy load and the lookup, so a caller
                        // never reads a table that is still being filled.
                        synchronized (categories) {
                            if (categories.isEmpty()) {
                                loadCategories(context);
                            }

                            entry = categories.get(packageHash);
                        }
                        if (entry == null) {
                            ++unknownCount;
                        } else {
                            int count;
                            if (!TextUtils.isEmpty(entry.aceType)) {
                                count = aceTypeCounter.containsKey(entry.aceType) ? Integer.valueOf(aceTypeCounter.get(entry.aceType) + 1) : 1;
                                aceTypeCounter.put(entry.aceType, count);
                            }

                            if (!TextUtils.isEmpty(entry.gpType)) {
                                count = gpTypeCounter.containsKey(entry.gpType) ? Integer.valueOf(gpTypeCounter.get(entry.gpType) + 1) : 1;
                                gpTypeCounter.put(entry.gpType, count);
                            }
                        }
                    }
                }
            }

            // a type is chosen only when at least 70% of the packages share it
            Iterator itr;
            Map.Entry entry;
            // More than half unknown gives null. With 4 packages and 3 unknown, 6 > 4 and null is
            // returned. With 2 unknown it goes on, but no type can then reach 70% of 4, which
            // needs 3 matches.
            if (unknownCount * 2 > totalCount) {
                categoryType = null;
            } else {
                // The test is count * 10 >= totalCount * 7 in integers. Of 10 packages a type
                // needs 7; of 3 it needs all 3, since 20 < 21. Each package adds at most one to a
                // map, so two types in the same map can never both qualify, and the map's
                // iteration order does not change the result.
                itr = aceTypeCounter.entrySet().iterator();

                do {
                    if (!itr.hasNext()) {
                        // Reached only when no ace type qualifies; the gp types are then tried the
                        // same way, and null comes back if none of them qualifies either.
                        itr = gpTypeCounter.entrySet().iterator();

                        do {
                            if (!itr.hasNext()) {
                                return null;
                            }

                            entry = (Map.Entry)itr.next();
                        } while((Integer)entry.getValue() * 10 < totalCount * 7);

                        return (String)entry.getKey();
                    }

                    entry = (Map.Entry)itr.next();
                } while((Integer)entry.getValue() * 10 < totalCount * 7);

                return (String)entry.getKey();
            }

            return categoryType;
        } else {
            return null;
        }
    }

    /**
     * Takes the first 8 bytes of the MD5 digest as a big-endian long, the key form used by the
     * category table. If no MD5 provider exists it returns 0, which resolveCategory counts as
     * unknown.
     */
    private synchronized long md5Hash(Context context, String packageName) {
        long hash = 0L;

        try {
            if (digest == null) {
                digest = MessageDigest.getInstance("MD5");
            }

            digest.reset();
            digest.update(packageName.getBytes());
            byte[] hashedBytes = digest.digest();
            hash = ByteBuffer.wrap(hashedBytes).getLong();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hash;
    }

    /**
     * Emptiness is checked again inside the lock, so concurrent first lookups parse the files only
     * once. Entries from the second file replace entries with the same id from the first.
     */
    private void loadCategories(Context context) {
        synchronized (categories) {
            if (categories.isEmpty()) {
                HashMap categoryList = parseCategoryFile(context, R.raw.categorylist);
                LinkedHashMap categoryList171129 = parseCategoryFile(context, R.raw.categorylist_171129);
                categories.putAll(categoryList);
                categories.putAll(categoryList171129);
                categoryList.clear();
            }
        }
    }

    /**
     * Expects an object whose "category" array holds objects with id, gp_type and ace_type. Any
     * parse error stops reading but keeps the entries already added, and a null resource gives an
     * empty map.
     */
    private LinkedHashMap<Long, CategoryEntry> parseCategoryFile(Context context, int rawResId) {
        LinkedHashMap entries = new LinkedHashMap(2000);

        String rawJson = RawResourceLoader.readRawResource(context, rawResId);
        if (rawJson != null) {
            try {
                JSONObject catJson = new JSONObject(rawJson);
                JSONArray catArray = catJson.getJSONArray("category");
                if (catArray != null) {
                    int i = 0;

                    while (i < catArray.length()) {
                        JSONObject entryJson = catArray.getJSONObject(i);
                        long id = entryJson.getLong("id");
                        String gpType = entryJson.getString("gp_type");
                        String aceType = entryJson.getString("ace_type");
                        CategoryEntry entry = new CategoryEntry(id, gpType, aceType);
                        entries.put(id, entry);
                        ++i;
                    }
                }
            } catch (Exception e) {
            }
        }

        return entries;
    }
}
