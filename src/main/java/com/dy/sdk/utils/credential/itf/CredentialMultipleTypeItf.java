package com.dy.sdk.utils.credential.itf;

/**
 * 课程证书
 */
public abstract class CredentialMultipleTypeItf {
    /**
     * 课程证书 生成证书链接
     *
     * @param courseId                      课程id
     * @param classId                       班级id
     * @param userId                        用户id
     * @param token                         用户授权码
     * @param name                          姓名
     * @param courseName                    课程名称
     * @param generateDownCredentialListener 生成下载链接listener
     */
    public abstract void generateCourseCredentials(String courseId, String classId, String userId, String courseName, String token, String name, GenerateDownCredentialListener generateDownCredentialListener);

    /**
     * 课程证书 生成证书链接
     *
     * @param imsId                         ims课程id
     * @param userId                        用户id
     * @param token                         用户授权码
     * @param generateDownCredentialListener 生成下载链接listener
     */
    public abstract void generateImsCredentials(String imsId, String userId, String token, GenerateDownCredentialListener generateDownCredentialListener);

    /**
     * 课程证书 生成证书链接
     *
     * @param resourceId                    资源id
     * @param userId                        用户id
     * @param token                         用户授权码
     * @param generateDownCredentialListener 生成下载链接listener
     */
    public abstract void generateResourceCredentials(String resourceId, String userId, String token, GenerateDownCredentialListener generateDownCredentialListener);

    /**
     * 课程证书 生成证书链接
     *
     * @param examId                        考试id
     * @param userId                        用户id
     * @param token                         用户授权码
     * @param name                          姓名
     * @param courseName                    课程名称
     * @param generateDownCredentialListener 生成下载链接listener
     */
    public abstract void generateExamCredentials(String examId, String classId, String userId, String token, String name, String courseName, GenerateDownCredentialListener generateDownCredentialListener);

    /**
     * 课程证书 生成证书链接
     *
     * @param customCredentialId            自定义证书id
     * @param userId                        用户id
     * @param token                         用户授权码
     * @param generateDownCredentialListener 生成下载链接listener
     */
    public abstract void generateResumeCredentials(String customCredentialId, String userId, String token, String name, GenerateDownCredentialListener generateDownCredentialListener);
}
