/*
 * Looks up drawing records for a set of materiel numbers and keeps them in the "scm" application
 * cache as one JSON map per current user. getBluePrintDTOS reads that map, drops numbers it
 * already holds, asks the K3cloud PLM request service for the rest, and turns each
 * DocumentMessageRes into a BluePrintDTO through convert. putBluePrintDTOsToCache then merges the
 * new lists into the cached map. The per-user cache entry is the only state shared between calls,
 * and the shown code only ever adds to it or replaces lists in it.
 */
package kd.scm.pur.common.blueprintshare.support;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.scm.pur.common.blueprintshare.po.BluePrintDTO;
import kd.scm.pur.common.blueprintshare.po.DocumentMessageRes;
import kd.scm.pur.common.blueprintshare.support.plmservice.IPLMRequestService;
import kd.scm.pur.common.blueprintshare.support.plmservice.impl.K3cloudPLMRequestService;

import org.apache.commons.lang.StringUtils;

public class PurGetBlueprintSupport {

    private static final Log log = LogFactory.getLog(PurGetBlueprintSupport.class);

    /**
     * Prefix of the cache key; the current user id is appended, so each user gets a separate map.
     */
    private static final String BLUEPRINTMAPCACHEKEY = "BLUEPRINT_MAP_CACHE_KEY_";

    private static final IAppCache cache = AppCache.get("scm");
    /**
     * Each instance builds its own K3cloud request service, so two instances do not share one.
     */
    private final IPLMRequestService plmRequestService = new K3cloudPLMRequestService();

    /**
     * Numbers already in the user's cache are not fetched again. Returns the cached map (an
     * immutable empty map when nothing is cached) when the service gives nothing, and a new empty
     * HashMap on any exception.
     */
    public Map<String, List<BluePrintDTO>> getBluePrintDTOS(Set<String> materielNumbers) {

        try {
            log.info("根据物料编码，查询星空plm图纸信息{}: ", materielNumbers);

            //取缓存
            String cacheString = cache.get(BLUEPRINTMAPCACHEKEY + UserServiceHelper.getCurrentUserId(), String.class);
            // Stays empty when nothing is cached and becomes the parsed cache otherwise, so an
            // empty service answer still returns what was cached.
            Map<String, List<BluePrintDTO>> cachedBluePrintMap = Collections.emptyMap();

            //如果缓存有，需要排除缓存中已存在的物料编码
            if (StringUtils.isNotBlank(cacheString)) {
                // AllowISO8601DateFormat lets date fields also parse when they are stored as ISO
                // 8601 text.
                Map<String, List<BluePrintDTO>> bluePrintMapCache = JSON.parseObject(cacheString, new TypeReference<Map<String, List<BluePrintDTO>>>() {
                }.getType(), Feature.AllowISO8601DateFormat);
                cachedBluePrintMap = bluePrintMapCache;
                // cachedBluePrintMap is reassigned and so cannot be captured by a lambda, which is
                // why the effectively final bluePrintMapCache is used here. For example, if the
                // cache holds A and B and the request is {A, C}, only C remains to be fetched.
                materielNumbers = materielNumbers.stream().filter(n -> !bluePrintMapCache.containsKey(n)).collect(Collectors.toSet());
                if (materielNumbers.isEmpty()) {
                    // The whole cached map is returned, so it can hold more numbers than were
                    // asked for.
                    return bluePrintMapCache;
                }

            }

            //开始走k3cloudPlm 接口取数

            Map<String, List<DocumentMessageRes>> documentMapRes = plmRequestService.getDocumentMessageRes(materielNumbers);
            log.info("查询星空文档信息，物料编码：{} 图纸信息：{}", JSON.toJSONString(materielNumbers), JSON.toJSONString(documentMapRes));

            // Nothing is written to the cache in this case, so the same numbers are sent to the
            // service again on the next call.
            if (documentMapRes == null || documentMapRes.isEmpty()) {
                return cachedBluePrintMap;
            }

            //printDTO 转换
            Map<String, List<BluePrintDTO>> bluePrintMap = convert(documentMapRes);

            //存缓存
            Map<String, List<BluePrintDTO>> bluePrintMapFromCache = putBluePrintDTOsToCache(bluePrintMap);

            // The returned map is the merged cache: with A and B cached and a request for {A, C},
            // the service is asked only for C and the caller gets {A, B, C}.
            log.info("存入缓存成功：" + JSON.toJSONString(bluePrintMap));

            //返回结果

            return bluePrintMapFromCache;

        } catch (Exception e) {
            // The cause is logged. Callers get an empty map, not an error.
            log.error("根据物料编码，查询星空plm图纸信息失败，物料编码：{}，原因：{}", materielNumbers, e.getMessage());
        }

        // Reached only after the catch block, so an empty map here means a failure, not "no
        // drawings".
        return new HashMap<>();

    }

    /**
     * Does the same filtering as the inline filter in getBluePrintDTOS, but as a loop. It returns
     * the caller's own set when there is no cache, and a new set otherwise.
     */
    private Set<String> doFilerMateriel(Set<String> materielNumbers) throws Exception {

        log.info("过滤缓存中存在的物料编码：" + materielNumbers);

        // 从缓存获取
        long currentUserId = UserServiceHelper.getCurrentUserId();
        String cacheString = cache.get(BLUEPRINTMAPCACHEKEY + currentUserId, String.class);

        if (StringUtils.isBlank(cacheString)) {

            return materielNumbers;
        }

        Map<String, List<BluePrintDTO>> bluePrintMapCache = JSON.parseObject(cacheString, new TypeReference<Map<String, List<BluePrintDTO>>>() {
        }.getType(), Feature.AllowISO8601DateFormat);
        // The stored text "null" parses to null, so it counts as an empty cache here.
        if (bluePrintMapCache == null || bluePrintMapCache.isEmpty()) {

            return materielNumbers;
        }

        //过滤集合
        Set<String> filterMaterielNumbers = new HashSet<>(materielNumbers.size());

        //循环
        for (String materielNumber : materielNumbers) {

            if (!bluePrintMapCache.containsKey(materielNumber)) {
                //不包含
                filterMaterielNumbers.add(materielNumber);
            }
        }
        return filterMaterielNumbers;
    }

    /**
     * Builds one BluePrintDTO list per materiel number, keeping the service's order within each
     * list.
     */
    private Map<String, List<BluePrintDTO>> convert(Map<String, List<DocumentMessageRes>> documentMapRes) {

        Map<String, List<BluePrintDTO>> bluePrintMap = new HashMap<>(documentMapRes.size());

        for (Map.Entry<String, List<DocumentMessageRes>> entry : documentMapRes.entrySet()) {

            String materielNumber = entry.getKey();
            List<DocumentMessageRes> documentMessageResList = entry.getValue();

            // A null document list throws here, and getBluePrintDTOS turns that into an empty
            // result.
            List<BluePrintDTO> bluePrintDTOS = new ArrayList<>(documentMessageResList.size());
            for (DocumentMessageRes documentMessageRes : documentMessageResList) {
                BluePrintDTO bluePrintDTO = new BluePrintDTO();
                bluePrintDTO.setFileId(documentMessageRes.getFileId());
                // The materiel number itself is stored in the materielName field.
                bluePrintDTO.setMaterielName(materielNumber);
                bluePrintDTO.setDocumentNumber(documentMessageRes.getCode());
                bluePrintDTO.setDocumentName(documentMessageRes.getName());
                bluePrintDTO.setBizType(documentMessageRes.getCategoryName());
                bluePrintDTO.setCreatorName(documentMessageRes.getCreatorName());
                bluePrintDTO.setCreateDate(documentMessageRes.getCreateDate());
                bluePrintDTO.setModifyDate(documentMessageRes.getModifyDate());
                bluePrintDTO.setVersion(documentMessageRes.getVerNO());
                bluePrintDTO.setFileSize(documentMessageRes.getFileSize());
                bluePrintDTO.setNotes(documentMessageRes.getRemark());
                bluePrintDTO.setDrawingNo(documentMessageRes.getDrawNumber());
                bluePrintDTO.setSpecifications(documentMessageRes.getSpecification());
                bluePrintDTO.setMaterialQuality(documentMessageRes.getMaterialQuality());
                bluePrintDTO.setColour(documentMessageRes.getColor());
                bluePrintDTOS.add(bluePrintDTO);
            }
            // Empty lists are kept, so a number the service answered with no documents is cached
            // and not asked for again.
            bluePrintMap.put(materielNumber, bluePrintDTOS);

        }
        return bluePrintMap;

    }

    /**
     * 给缓存存入数据
     *
     * @param bluePrintMap
     */
    private Map<String, List<BluePrintDTO>> putBluePrintDTOsToCache(Map<String, List<BluePrintDTO>> bluePrintMap) throws Exception {
        // The cache is read again here rather than reusing the copy read in getBluePrintDTOS.
        long currentUserId = UserServiceHelper.getCurrentUserId();
        String cacheString = cache.get(BLUEPRINTMAPCACHEKEY + currentUserId, String.class);

        if (StringUtils.isBlank(cacheString)) {
            //缓存里不存在，则直接塞值
            cache.put(BLUEPRINTMAPCACHEKEY + currentUserId, JSON.toJSONString(bluePrintMap));
            return bluePrintMap;

        }

        Map<String, List<BluePrintDTO>> bluePrintMapCache = JSON.parseObject(cacheString, new TypeReference<Map<String, List<BluePrintDTO>>>() {
        }.getType(), Feature.AllowISO8601DateFormat);
        // A blank or empty stored map is simply replaced by the new one.
        if (bluePrintMapCache == null || bluePrintMapCache.isEmpty()) {
            cache.put(BLUEPRINTMAPCACHEKEY + currentUserId, JSON.toJSONString(bluePrintMap));
            return bluePrintMap;
        }

        //缓存有数据，则需要合并
        bluePrintMapCache.putAll(bluePrintMap);
        // putAll lets a newly fetched list replace the cached list for the same number, and the
        // whole merged map is written back as one string.
        cache.put(BLUEPRINTMAPCACHEKEY + currentUserId, JSON.toJSONString(bluePrintMapCache));
        return bluePrintMapCache;

    }

}
